/*
 * Wires the login screen's views into LoginActivity's fields and clears them again. bind looks up
 * each required view by resource id in the given source and casts it to the field's declared type.
 * unbind sets the same seven fields back to null. bind must run before the activity touches these
 * fields, since they stay unset until then.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup fails with the quoted field name in its message if the id is absent from the
    // source, so the layout must contain all seven ids.
    view = finder.findRequiredView(source, R.id.username, "field 'usernameInput'");
    target.usernameInput = finder.castView(view, R.id.username, "field 'usernameInput'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordInput'");
    target.passwordInput = finder.castView(view, R.id.password, "field 'passwordInput'");
    view = finder.findRequiredView(source, R.id.usernameWrapper, "field 'usernameWrapper'");
    target.usernameWrapper = finder.castView(view, R.id.usernameWrapper, "field 'usernameWrapper'");
    view = finder.findRequiredView(source, R.id.passwordWrapper, "field 'passwordWrapper'");
    target.passwordWrapper = finder.castView(view, R.id.passwordWrapper, "field 'passwordWrapper'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submitButton'");
    target.submitButton = finder.castView(view, R.id.submit, "field 'submitButton'");
    view = finder.findRequiredView(source, R.id.signup, "field 'signUpButton'");
    target.signUpButton = finder.castView(view, R.id.signup, "field 'signUpButton'");
    view = finder.findRequiredView(source, R.id.forgot, "field 'forgotPasswordButton'");
    target.forgotPasswordButton = finder.castView(view, R.id.forgot, "field 'forgotPasswordButton'");
  }

  /**
   * Nulling the fields drops the activity's references to the views once binding ends.
   */
  @Override public void unbind(T target) {
    target.usernameInput = null;
    target.passwordInput = null;
    target.usernameWrapper = null;
    target.passwordWrapper = null;
    target.submitButton = null;
    target.signUpButton = null;
    target.forgotPasswordButton = null;
  }
}
