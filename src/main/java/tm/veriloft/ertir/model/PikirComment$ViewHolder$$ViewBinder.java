/*
 * Connects the author, comment, date and avatar views of a comment row to the fields of
 * PikirComment.ViewHolder by resource id, and drops those references again in unbind.
 */
package tm.veriloft.ertir.model;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.CircleImageView;

public class PikirComment$ViewHolder$$ViewBinder<T extends PikirComment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the row,
    // so the layout must contain all four ids; castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields means the holder no longer keeps the row views reachable after unbind.
    target.author = null;
    target.comment = null;
    target.date = null;
    target.avatar = null;
  }
}
