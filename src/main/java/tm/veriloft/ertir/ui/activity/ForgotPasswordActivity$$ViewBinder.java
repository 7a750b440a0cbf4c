/*
 * Binds ForgotPasswordActivity's username field and submit button by id, failing if either is
 * absent from the layout, and nulls both on unbind.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class ForgotPasswordActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'usernameView'");
    target.usernameView = finder.castView(view, R.id.username, "field 'usernameView'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submitView'");
    target.submitView = finder.castView(view, R.id.submit, "field 'submitView'");
  }

  /**
   * Clears both references; the activity's click handler must not run after this.
   */
  @Override public void unbind(T target) {
    target.usernameView = null;
    target.submitView = null;
  }
}
