/*
 * Connects the profile-edit screen's layout views to the fields of a ProfileEditActivity and
 * releases them again. bind lets the superclass binder fill the inherited fields first, then looks
 * up each required view by id in source and casts it to the field's declared type. unbind clears
 * the superclass's fields first and then nulls every field set here, so the activity holds no
 * views afterwards.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class ProfileEditActivity$$ViewBinder<T extends ProfileEditActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * findRequiredView fails the bind when an id is absent from source, and castView fails when the
   * found view is not the requested widget type; the quoted field name is what those failures
   * report, which helps locate a layout that no longer matches the activity.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    // One local is reused for every lookup; each value found is read only by the cast on the
    // following line.
    View view;
    view = finder.findRequiredView(source, R.id.fullname, "field 'fullnameView'");
    target.fullnameView = finder.<EditText>castView(view, R.id.fullname, "field 'fullnameView'");
    view = finder.findRequiredView(source, R.id.about, "field 'aboutUserView'");
    target.aboutUserView = finder.<EditText>castView(view, R.id.about, "field 'aboutUserView'");
    view = finder.findRequiredView(source, R.id.mail, "field 'mailView'");
    target.mailView = finder.<EditText>castView(view, R.id.mail, "field 'mailView'");
    view = finder.findRequiredView(source, R.id.city, "field 'cityView'");
    target.cityView = finder.<EditText>castView(view, R.id.city, "field 'cityView'");
    view = finder.findRequiredView(source, R.id.cityNow, "field 'cityNowView'");
    target.cityNowView = finder.<EditText>castView(view, R.id.cityNow, "field 'cityNowView'");
    view = finder.findRequiredView(source, R.id.languages, "field 'languagesView'");
    target.languagesView = finder.<EditText>castView(view, R.id.languages, "field 'languagesView'");
    view = finder.findRequiredView(source, R.id.school, "field 'schoolView'");
    target.schoolView = finder.<EditText>castView(view, R.id.school, "field 'schoolView'");
    view = finder.findRequiredView(source, R.id.schoolCity, "field 'schoolCityView'");
    target.schoolCityView = finder.<EditText>castView(view, R.id.schoolCity, "field 'schoolCityView'");
    view = finder.findRequiredView(source, R.id.schoolYears, "field 'schoolYearsView'");
    target.schoolYearsView = finder.<EditText>castView(view, R.id.schoolYears, "field 'schoolYearsView'");
    view = finder.findRequiredView(source, R.id.hobby, "field 'hobbyView'");
    target.hobbyView = finder.<EditText>castView(view, R.id.hobby, "field 'hobbyView'");
    view = finder.findRequiredView(source, R.id.books, "field 'booksView'");
    target.booksView = finder.<EditText>castView(view, R.id.books, "field 'booksView'");
    view = finder.findRequiredView(source, R.id.music, "field 'musicView'");
    target.musicView = finder.<EditText>castView(view, R.id.music, "field 'musicView'");
    view = finder.findRequiredView(source, R.id.films, "field 'filmsView'");
    target.filmsView = finder.<EditText>castView(view, R.id.films, "field 'filmsView'");
    view = finder.findRequiredView(source, R.id.birthdate, "field 'birthdateView'");
    target.birthdateView = finder.<EditText>castView(view, R.id.birthdate, "field 'birthdateView'");
    // The gender control is cast to Spinner and the retry control to Button, unlike the EditText
    // fields above, so the layout must use those widget types for these ids.
    view = finder.findRequiredView(source, R.id.gender, "field 'genderSpinner'");
    target.genderSpinner = finder.<Spinner>castView(view, R.id.gender, "field 'genderSpinner'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.<Button>castView(view, R.id.retry, "field 'retryButton'");
    // The wrapper is kept as a plain View with no cast, so a widget of any type with this id is
    // accepted.
    view = finder.findRequiredView(source, R.id.wrapper, "field 'viewGeneralWrapper'");
    target.viewGeneralWrapper = view;
  }

  /**
   * Nulling the fields lets the detached views be collected while the activity object lives on;
   * the superclass runs first to clear the fields it bound itself.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.fullnameView = null;
    target.aboutUserView = null;
    target.mailView = null;
    target.cityView = null;
    target.cityNowView = null;
    target.languagesView = null;
    target.schoolView = null;
    target.schoolCityView = null;
    target.schoolYearsView = null;
    target.hobbyView = null;
    target.booksView = null;
    target.musicView = null;
    target.filmsView = null;
    target.birthdateView = null;
    target.genderSpinner = null;
    target.retryButton = null;
    target.viewGeneralWrapper = null;
  }
}
