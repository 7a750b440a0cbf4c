/*
 * Binds the blog view activity's pager and tab strip fields from its layout and clears them on
 * unbind. Both methods call the base activity binder first, so inherited views are handled before
 * these two.
 */
package tm.veriloft.ertir.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import tm.veriloft.ertir.R;

public class BlogViewActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.BlogViewActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails with the given field description if the layout lacks this id.
        view = finder.findRequiredView(source, R.id.viewPager, "field 'pager'");
        target.pager = finder.castView(view, R.id.viewPager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
        target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Clearing the references after the parent unbind lets the activity release its views.
        target.pager = null;
        target.tabs = null;
    }
}
