/*
 * Binds the four views that ExternalPhotoActivity uses, each by its resource id, into the
 * activity's package-visible fields, and clears them again on unbind. findRequiredView fails if an
 * id is missing from the inflated layout, and the quoted field name appears only in that error
 * message.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class ExternalPhotoActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.ExternalPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.retry, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.retry, "field 'errorView'");
  }

  /**
   * Nulls each bound field so the activity no longer holds the views; these fields are unusable
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.imageView = null;
    target.progressWheel = null;
    target.errorView = null;
  }
}
