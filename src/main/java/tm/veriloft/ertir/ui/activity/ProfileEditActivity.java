/*
 * Screen that loads the signed-in user's profile from the API into editable fields and sends the
 * edited values back. onCreate calls init, which wires the widgets and then starts loadUser; while
 * a load runs, the form wrapper and the retry button are hidden and a progress dialog is shown. On
 * success the fields are filled, isInfoLoaded is set and the options menu is rebuilt so the send
 * action appears; on a network failure the retry button is shown to run loadUser again. Choosing
 * send checks that the full name and birth date are not blank, then saveUserInfo posts every field
 * as a string map with the stored user token.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

public class ProfileEditActivity extends BaseActivity implements OnTitleClickedListener {
    @Bind(R.id.fullname)
    EditText fullnameView;
    @Bind(R.id.about)
    EditText aboutUserView;
    @Bind(R.id.mail)
    EditText mailView;
    @Bind(R.id.city)
    EditText cityView;
    @Bind(R.id.cityNow)
    EditText cityNowView;
    @Bind(R.id.languages)
    EditText languagesView;
    @Bind(R.id.school)
    EditText schoolView;
    @Bind(R.id.schoolCity)
    EditText schoolCityView;
    @Bind(R.id.schoolYears)
    EditText schoolYearsView;
    @Bind(R.id.hobby)
    EditText hobbyView;
    @Bind(R.id.books)
    EditText booksView;
    @Bind(R.id.music)
    EditText musicView;
    @Bind(R.id.films)
    EditText filmsView;
    @Bind(R.id.birthdate)
    EditText birthdateView;
    @Bind(R.id.gender)
    Spinner genderSpinner;
    @Bind(R.id.retry)
    Button retryButton;

    /**
     * Container for the form: hidden while a load runs or after it fails, shown once the profile
     * arrives; scrollUp expects its direct parent to be a NestedScrollView.
     */
    @Bind(R.id.wrapper)
    View viewGeneralWrapper;

    /**
     * Created in initViews, shown at the start of each load or save, and dismissed when that
     * request finishes or the screen stops or is destroyed.
     */
    private ProgressDialog progressDialog;
    /**
     * Profile returned by the last successful getUser call.
     */
    private User user;
    /**
     * Holds the birth date picked in the dialog; it is created in init before initViews so the
     * date listener and showDatePicker always find it set.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private boolean isInfoLoaded = false;
    /**
     * Becomes true after the first pick; until then the picker opens at a fixed default date,
     * because calendar still holds today's date.
     */
    private boolean isAlreadyDateChanged = false;
    private String myFormat = "dd/MM/yyyy";
    /**
     * Formats only dates picked here, e.g. 5 March 2001 becomes 05/03/2001; Locale.US keeps the
     * digits the same on every device, while a loaded birth date is shown exactly as the server
     * sent it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Dismissing in both onStop and onDestroy closes the dialog when the screen is left while a
     * request is still running.
     */
    @Override
    protected void onStop() {
        U.dismissDialog(progressDialog);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        U.dismissDialog(progressDialog);
        super.onDestroy();
    }

    /**
     * The send item is inflated only once isInfoLoaded is true, so an empty form cannot be posted
     * before the profile has loaded; the load's success path rebuilds the menu to rerun this.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isInfoLoaded)
            getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Values are trimmed, so a name of only spaces counts as empty; only the first failing
        // check is reported, and nothing is sent unless both pass.
        if (item.getItemId() == R.id.send) {
            A.trackClickEvent("ProfileEditSave");

            String fullname = fullnameView.getText().toString();
            String birthdate = birthdateView.getText().toString();
            if (fullname.trim().length() < 1)
                U.addError(getContentView(), R.string.register_error_empty_fullname);
            else if (birthdate.trim().length() < 1)
                U.addError(getContentView(), R.string.register_error_empty_birthdate);
            else {
                saveUserInfo();
            }
        }
        // Returns the base class's answer for every item, send included.
        return super.onOptionsItemSelected(item);
    }


    private void init() {
        calendar=Calendar.getInstance();

        initViews();
        loadUser();
    }


    private void initViews() {
        progressDialog = U.createActionLoading(this);

        // monthOfYear is zero-based like Calendar's own months, so it is passed on unchanged:
        // picking 1 July 1997 gives (1997, 6, 1) and writes 01/07/1997.
        onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(year, monthOfYear, dayOfMonth);
            birthdateView.setText(sdf.format(calendar.getTime()));
            isAlreadyDateChanged=true;
        };
        // Without a key listener the field cannot be typed into, so the birth date comes only from
        // the picker; both a click and gaining focus open it, since a touch that first focuses the
        // field does not also count as a click.
        birthdateView.setKeyListener(null);
        birthdateView.setOnClickListener(v -> showDatePicker());
        birthdateView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showDatePicker();
        });

        // loadUser selects position 0 for "Erkek" and 1 for any other value, and saveUserInfo
        // sends the selected entry's text, so the gender sent is whatever string Config.genders
        // holds at that position.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, Config.genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        retryButton.setOnClickListener(v -> loadUser());

        // Registers this screen so that title clicks reach scrollUp.
        onTitleClickedListeners.add(this);
    }

    private void showDatePicker() {
        A.trackClickEvent("ProfileEditShowDatePicker");
        // Before any pick the dialog opens at year 1997, month index 6, day 1, which is 1 July
        // 1997 since months count from zero; after a pick it reopens at the date stored in
        // calendar.
        if (isAlreadyDateChanged) {
            new DatePickerDialog(this, onDateSetListener, calendar.get(Calendar.YEAR)
                    , calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            new DatePickerDialog(this, onDateSetListener, 1997
                    , 6, 1).show();
        }
    }

    /**
     * Requests the profile with the stored token; the same call serves the first load and every
     * retry.
     */
    private void loadUser() {
        ApiService.getClientJackson()
                .getUser(Hoard.getUserToken())
                .enqueue(new Summon<Result>() {
                    @Override
                    public void onStart() {
                        // Hiding both the form and the retry button leaves only the progress
                        // dialog visible, including when a retry is running.
                        U.hideView(viewGeneralWrapper);
                        U.hideView(retryButton);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(Call<Result> call, Response<Result> response) {
                        // The nested onSuccess is where the parsed Result fills the form; nothing
                        // else happens in this outer callback.
                        new ResponseHandler<Result>(getActivity(), this, call, response) {
                            @Override
                            public void onSuccess(Result result) {
                                user = result.getUser();
                                fullnameView.setText(user.getFullname());
                                birthdateView.setText(user.getBirthDate());
                                aboutUserView.setText(user.getAbout());
                                mailView.setText(user.getEmail());
                                cityView.setText(user.getCity());
                                cityNowView.setText(user.getCityNow());
                                languagesView.setText(user.getLanguages());
                                schoolView.setText(user.getSchool());
                                schoolCityView.setText(user.getSchoolCity());
                                schoolYearsView.setText(user.getSchoolYears());
                                hobbyView.setText(user.getHobby());
                                booksView.setText(user.getBooks());
                                musicView.setText(user.getMusic());
                                filmsView.setText(user.getFilms());

                                // The comparison is exact and case-sensitive, so any other text,
                                // including a different spelling, selects position 1.
                                if (user.getGender().equals("Erkek"))
                                    genderSpinner.setSelection(0);
                                else
                                    genderSpinner.setSelection(1);
                                U.showView(viewGeneralWrapper);
                                // The flag is set before the menu is invalidated so the rebuilt
                                // menu includes send; both the framework and support-library
                                // invalidate calls are made.
                                isInfoLoaded = true;
                                invalidateOptionsMenu();
                                supportInvalidateOptionsMenu();
                            }
                        };
                    }

                    @Override
                    public void onFail(Call<Result> call, Throwable t) {
                        // The form stays hidden after a failed load, so the only way forward is
                        // the retry button.
                        U.addNetworkError(getContentView());
                        U.hideView(viewGeneralWrapper);
                        U.showView(retryButton);

                    }

                    @Override
                    public void onFinish() {
                        U.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * Every value is read from the views at send time, not from user, so the server receives
     * exactly what is on screen, empty strings included.
     */
    private void saveUserInfo() {
        HashMap<String, String> userData = new HashMap<>();
        userData.put("fullname", fullnameView.getText().toString());
        userData.put("birthdate", birthdateView.getText().toString());
        userData.put("email", mailView.getText().toString());
        // The gender is sent as the spinner entry's display text.
        userData.put("gender", genderSpinner.getSelectedItem().toString());
        userData.put("about", aboutUserView.getText().toString());
        userData.put("city", cityView.getText().toString());
        userData.put("city_now", cityNowView.getText().toString());
        userData.put("languages", languagesView.getText().toString());
        userData.put("school", schoolView.getText().toString());
        userData.put("school_city", schoolCityView.getText().toString());
        userData.put("school_years", schoolYearsView.getText().toString());
        userData.put("hobby", hobbyView.getText().toString());
        userData.put("books", booksView.getText().toString());
        userData.put("music", musicView.getText().toString());
        userData.put("films", filmsView.getText().toString());


        ApiService.getClientJackson()
                .saveUser(Hoard.getUserToken(), userData)
                .enqueue(new Summon<Result>() {
                    @Override
                    public void onStart() {
                        // The form stays visible during a save; only the progress dialog is shown
                        // over it.
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(Call<Result> call, Response<Result> response) {
                        new ResponseHandler<Result>(getActivity(), this, call, response) {
                            @Override
                            public void onSuccess(Result result) {
                                // RESULT_OK lets the screen that opened this one see, once it
                                // closes, that a save succeeded; this screen itself stays open
                                // after saving.
                                setResult(RESULT_OK);
                                U.addSuccess(getContentView(), R.string.user_edit_success);
                            }
                        };
                    }

                    @Override
                    public void onFail(Call<Result> call, Throwable t) {
                        // On failure only an error is shown; the form keeps its edits so send can
                        // be chosen again.
                        U.addNetworkError(getContentView());
                    }

                    @Override
                    public void onFinish() {
                        U.dismissDialog(progressDialog);
                    }
                });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile_edit;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        return "profileEdit";
    }

    /**
     * Runs as this screen's OnTitleClickedListener, registered in initViews; the null check covers
     * a call after the views are unbound, and the cast requires the wrapper's direct parent to be
     * a NestedScrollView.
     */
    @Override
    public void scrollUp() {
        if (viewGeneralWrapper != null) {
            ((NestedScrollView) viewGeneralWrapper.getParent()).fullScroll(View.FOCUS_UP);
        }
    }

}
