/*
 * Binds BaseActivity's drawer layout and navigation view. bind finds each view in source by id,
 * fails with the quoted field name if either is missing, and casts it onto the target's field.
 * unbind clears both fields.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class BaseActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.BaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawerLayout'");
        target.mDrawerLayout = finder.castView(view, R.id.drawer, "field 'mDrawerLayout'");
        view = finder.findRequiredView(source, R.id.navigation, "field 'navigationView'");
        target.navigationView = finder.castView(view, R.id.navigation, "field 'navigationView'");
    }

    /**
     * Clears both bound fields so the activity no longer keeps references to the views after
     * unbinding.
     */
    @Override public void unbind(T target) {
        target.mDrawerLayout = null;
        target.navigationView = null;
    }
}
