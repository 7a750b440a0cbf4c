/*
 * Fills and clears RegisterActivity's view fields for ButterKnife. bind looks up each of seven
 * layout ids in the given source, casts the view and stores it in the matching target field.
 * unbind nulls the same seven fields, so the activity stops holding those views.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the id is absent from the
    // source. A layout missing any of these views therefore stops binding at that step instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.username, "field 'usernameView'");
    target.usernameView = finder.castView(view, R.id.username, "field 'usernameView'");
    view = finder.findRequiredView(source, R.id.fullname, "field 'fullnameView'");
    target.fullnameView = finder.castView(view, R.id.fullname, "field 'fullnameView'");
    view = finder.findRequiredView(source, R.id.birthdate, "field 'birthdateView'");
    target.birthdateView = finder.castView(view, R.id.birthdate, "field 'birthdateView'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.gender, "field 'genderSpinner'");
    target.genderSpinner = finder.castView(view, R.id.gender, "field 'genderSpinner'");
    view = finder.findRequiredView(source, R.id.submit, "field 'registerButton'");
    target.registerButton = finder.castView(view, R.id.submit, "field 'registerButton'");
  }

  /**
   * Clears exactly the set of fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.usernameView = null;
    target.fullnameView = null;
    target.birthdateView = null;
    target.emailView = null;
    target.avatarView = null;
    target.genderSpinner = null;
    target.registerButton = null;
  }
}
