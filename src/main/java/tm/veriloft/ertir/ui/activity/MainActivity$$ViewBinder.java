/*
 * Binds MainActivity's view pager and tab strip after the superclass binder has bound
 * BaseActivity's fields. On unbind it clears them after the superclass clears its own, so
 * inherited fields are handled too.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.viewPager = null;
    target.tabs = null;
  }
}
