/*
 * Connects each field of Blog.ViewHolder to its view in a row and clears those references again.
 */
package tm.veriloft.ertir.model;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import tm.veriloft.ertir.R;

public class Blog$ViewHolder$$ViewBinder<T extends Blog.ViewHolder> implements ViewBinder<T> {
  /**
   * Each view is looked up by id in source and cast to the field's declared type; a missing id
   * fails with the quoted field name, so the row must contain all six views.
   */
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.likes, "field 'likes'");
    target.likes = finder.castView(view, R.id.likes, "field 'likes'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.wrapper, "field 'wrapper'");
    // wrapper is declared as a plain View, so it needs no cast.
    target.wrapper = view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
  }

  /**
   * Nulling the fields lets the holder release the views it referenced.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.likes = null;
    target.author = null;
    target.date = null;
    target.wrapper = null;
    target.avatar = null;
  }
}
