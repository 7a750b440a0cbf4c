/*
 * Extends the BaseActivity binder. super.bind binds the base views first, then the pager and tab
 * strip are bound by id; unbind likewise calls super before nulling these two fields.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class FriendsActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.FriendsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'pager'");
    target.pager = finder.castView(view, R.id.viewPager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.pager = null;
    target.tabs = null;
  }
}
