/*
 * Connects NewPostActivity's four view fields to the views in its inflated layout and clears them
 * again when unbound. bind and unbind call the superclass first, so the base activity's own
 * bindings are handled as well.
 */
package tm.veriloft.ertir.ui.activity;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class NewPostActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.NewPostActivity> extends tm.veriloft.ertir.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each field is looked up by id and cast to its declared type. If the view is missing, the
    // lookup fails with the quoted field description. Note that blogTitle and blogBody come from
    // R.id.title and R.id.body.
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.title, "field 'blogTitle'");
    target.blogTitle = finder.castView(view, R.id.title, "field 'blogTitle'");
    view = finder.findRequiredView(source, R.id.body, "field 'blogBody'");
    target.blogBody = finder.castView(view, R.id.body, "field 'blogBody'");
    view = finder.findRequiredView(source, R.id.category, "field 'blogCategory'");
    target.blogCategory = finder.castView(view, R.id.category, "field 'blogCategory'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Dropping these references after super.unbind means later uses of the fields, such as
    // scrollUp, see null.
    target.scrollView = null;
    target.blogTitle = null;
    target.blogBody = null;
    target.blogCategory = null;
  }
}
