/*
 * Connects the seven fields of BlogComment.ViewHolder to their views and clears them on unbind.
 */
package tm.veriloft.ertir.model;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import tm.veriloft.ertir.R;

public class BlogComment$ViewHolder$$ViewBinder<T extends BlogComment.ViewHolder> implements ViewBinder<T> {

  /**
   * Every lookup is required, so the row must contain all seven ids; a missing id fails with the
   * quoted field name, and a view of the wrong type fails in castView.
   */
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrapper, "field 'wrapper'");
    target.wrapper = view;
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.likes, "field 'likes'");
    target.likes = finder.castView(view, R.id.likes, "field 'likes'");
    view = finder.findRequiredView(source, R.id.superComment, "field 'superComment'");
    target.superComment = finder.castView(view, R.id.superComment, "field 'superComment'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
  }

  /**
   * Drops all seven view references so the holder no longer keeps the views.
   */
  @Override public void unbind(T target) {
    target.wrapper = null;
    target.author = null;
    target.comment = null;
    target.date = null;
    target.likes = null;
    target.superComment = null;
    target.avatar = null;
  }

}
