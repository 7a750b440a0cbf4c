/*
 * Runs a sign-up screen that closes at once when a user token is already stored. Otherwise it
 * binds the form, sets up a gender spinner and a birthdate field filled only from a date picker,
 * and adds an avatar picker. Submitting checks the fields in a fixed order and shows only the
 * first failure. When every check passes, it sends a multipart register request with an optional
 * avatar file. A camera or gallery pick comes back through onActivityResult and is validated, and
 * compressed if needed, before it is shown and flagged for upload by isAvatarSelected.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.ImageCompress;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

	@Bind(R.id.username) EditText usernameView;
	@Bind(R.id.fullname) EditText fullnameView;
	@Bind(R.id.birthdate) EditText birthdateView;
	@Bind(R.id.email) EditText emailView;
	@Bind(R.id.avatar) ImageView avatarView;
	@Bind(R.id.gender) Spinner genderSpinner;
	@Bind(R.id.submit) Button registerButton;

	/**
	 * Kept as a field so the progress dialog's cancel action can reach the call that is currently
	 * in flight.
	 */
	Call<Result> resultCall;
	private Calendar calendar;
	/**
	 * Stays false until the user picks a date, so the picker opens on a fixed default rather than
	 * on today's date held by calendar.
	 */
	private boolean isAlreadyDateChanged = false;
	private DatePickerDialog.OnDateSetListener date;
	private Photo avatarPhoto;
	private boolean isAvatarSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Views are bound only on this branch, so no other method may run when the activity
		// finishes here.
		if (Hoard.getUserToken() == null) {
			init();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves avatarPhoto and isAvatarSelected as they were. The camera branch
		// reads nothing from data because the target file path was stored on avatarPhoto before
		// capture started.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == U.RESULT_GALLERY) {
				avatarPhoto = new Photo(data.getData());
				addAvatarPhoto();
			} else if (requestCode == U.RESULT_CAMERA) {
				addAvatarPhoto();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private void init() {
		calendar = Calendar.getInstance();
		initViews();
	}

	private void initViews() {
		ButterKnife.bind(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Config.genders);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderAdapter);
		// Stores the picked date in calendar so the picker reopens on it. For example, monthOfYear
		// 2 with day 5 in 2000 is written as "05/03/2000", because Calendar months start at zero.
		date = (view, year, monthOfYear, dayOfMonth) -> {
			isAlreadyDateChanged = true;
			calendar.set(year, monthOfYear, dayOfMonth);
			String myFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
			birthdateView.setText(sdf.format(calendar.getTime()));
		};

		// Removing the key listener stops typing, so the text can only come from the picker. The
		// focus listener also opens the picker when the field is reached without a click.
		birthdateView.setKeyListener(null);
		birthdateView.setOnClickListener(view -> showDatePicker());
		birthdateView.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				showDatePicker();
			}
		});

		registerButton.setOnClickListener(view -> {
			A.trackClickEvent("RegisterSubmit");

			String username = usernameView.getText().toString();
			String fullname = fullnameView.getText().toString();
			String email = emailView.getText().toString();
			String birthdate = birthdateView.getText().toString();

			// Checks run in order and stop at the first failure. A username passes only with 3 to
			// 19 characters and no space, so "ab" is too short and a 20-character name is too
			// long. Full name "  Al " trims to "Al", which has 2 characters and fails.
			if (username.contains(" ")) {
				U.addError(registerButton, R.string.register_error_username_whitespace);
			}
			else if (username.length() <= 2) {
				U.addError(registerButton, R.string.register_error_username_short);
			}
			else if (username.length() >= 20) {
				U.addError(registerButton, R.string.register_error_usename_long);
			}
			else if (fullname.trim().length() < 3) {
				U.addError(registerButton, R.string.register_error_empty_fullname);
			}
			else if (!isValidEmail(email)) {
				U.addError(registerButton, R.string.register_error_email);
			}
			else if (birthdate.length() < 1) {
				U.addError(registerButton, R.string.register_error_empty_birthdate);
			} else {
				register(username,
						fullname,
						genderSpinner.getSelectedItem().toString(),
						email,
						birthdate);
			}
		});

		avatarView.setOnClickListener(view -> {
			A.trackClickEvent("RegisterAddAvatar");
			// Items are camera (0), gallery (1) and, only while an avatar is shown, delete (2). So
			// any index of 2 or more can only mean delete.
			ArrayList<String> uploadTypesArray = new ArrayList<>();
			uploadTypesArray.add(getResources().getString(R.string.photo_upload_type_camera));
			uploadTypesArray.add(getResources().getString(R.string.photo_upload_type_gallery));
			if (isAvatarSelected) {
				uploadTypesArray.add(getResources().getString(R.string.photo_avatar_delete));
			}
			String[] uploadTypes = new String[uploadTypesArray.size()];
			uploadTypesArray.toArray(uploadTypes);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppDialog);
			alertDialogBuilder.setTitle(R.string.photo_upload_type);
			alertDialogBuilder.setItems(uploadTypes, (di, choose) -> {
				if (choose < 2) {
					PermissionUtil.runIfGranted(this, avatarView, Observable.just(new Runnable() {
						@Override
						public void run() {
							if (choose == 0) {
								// The file path is saved on avatarPhoto before the camera starts,
								// because the camera result branch relies on that path to find the
								// captured image.
								File newPictureFile = U.generatePicturePath();
								if (newPictureFile != null) {
									if (avatarPhoto == null) {
										avatarPhoto = new Photo();
									}
									avatarPhoto.setFilePath(newPictureFile.getAbsolutePath());
									U.imageCapture(RegisterActivity.this, newPictureFile);
								}
							} else if (choose == 1) {
								U.imageChoose(RegisterActivity.this);
							}
						}
					}));
				} else {
					// Delete only resets the image and the flag. avatarPhoto is kept, but register
					// skips it while isAvatarSelected is false.
					avatarView.setImageResource(R.drawable.default_avatar);
					isAvatarSelected = false;
				}
			});
			alertDialogBuilder.show();
		});

	}

	private void register(String username, String fullname, String gender, String email, String birthdate) {
		// The dialog's cancel action reads resultCall when it fires, which is after the assignment
		// below, so it cancels this request.
		ProgressDialog progressDialog = U.createCancellableProgressActionLoading(this, (dialog, which) -> resultCall.cancel());
		// Upload progress is reported to the dialog. The && short-circuits, so getPhotoForUpload
		// is not called while no avatar is selected, and the avatar part is sent as null in that
		// case.
		resultCall = ApiService.getClientJackson(progressDialog::setProgress).register(
				ApiHelper.partString(username),
				ApiHelper.partString(fullname),
				ApiHelper.partString(gender),
				ApiHelper.partString(email),
				ApiHelper.partString(birthdate),
				isAvatarSelected && avatarPhoto.getPhotoForUpload().exists() ?
						RequestBody.create(ApiHelper.IMAGE_MIME_TYPE_DEFAULT, avatarPhoto.getPhotoForUpload()) : null);
		resultCall.enqueue(new Summon<Result>() {
			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onSuccess(Call<Result> call, Response<Result> response) {
				// ResponseHandler inspects the response and calls the override matching the server
				// result. For a duplicate email, a message from the server is preferred over the
				// local string.
				new ResponseHandler(RegisterActivity.this, this, call, response) {
					@Override
					public void onSuccess(Result result) {
						U.showCenteredToast(RegisterActivity.this, R.string.register_success);
						RegisterActivity.this.finish();
					}

					@Override
					public void onUsernameAlreadyTakenError(Result result) {
						U.addError(registerButton, R.string.register_error_username_exists);
					}

					@Override
					public void onEmailAlreadyRegisteredError(Result result) {
						if (result.getResultString() != null) {
							U.addError(registerButton, result.getResultString());
						} else {
							U.addError(registerButton, R.string.register_error_email_exists);
						}
					}
				};
			}

			@Override
			public void onFail(Call<Result> call, Throwable t) {
				U.addNetworkError(registerButton);
			}

			@Override
			public void onFinish() {
				U.dismissDialog(progressDialog);
			}
		});
	}

	private void showDatePicker() {
		if (isAlreadyDateChanged) {
			new DatePickerDialog(RegisterActivity.this, date,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			// Months are zero-based here, so 6 opens the picker on July, 1 July 1997.
			new DatePickerDialog(RegisterActivity.this, date, 1997, 6, 1).show();
		}
	}

	private boolean isValidEmail(String emailStr) {
		Pattern VALID_EMAIL_ADDRESS_REGEX =
				Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		return matcher.find();
	}

	private void addAvatarPhoto() {
		// The validator picks one of two paths. A photo that is fine as it is gets selected
		// directly. A compressable one is first written to a fresh temp file and selected only
		// after compression succeeds, while an error leaves the previous selection unchanged.
		U.validatePhotoForUpload(avatarPhoto.getPhotoFile(), usernameView, new U.OnPhotoValidate() {
			@Override
			public void normal() {
				setAvatarPhotoSelected();
			}

			@Override
			public void compressable() {
				avatarPhoto.setCompressedFilePath(U.getTempFile(U.randomFileName()).getAbsolutePath());
				new ImageCompress(RegisterActivity.this, new ImageCompress.OnImageCompressListener() {
					@Override
					public void onSuccess() {
						setAvatarPhotoSelected();
					}

					@Override
					public void onError() {
						U.addUnknownError(usernameView);
					}
				}, avatarPhoto.getCompressedPhotoFile()).execute(avatarPhoto.getFilePath());
			}
		});
	}

	/**
	 * The flag is set here and nowhere else, so only a photo that passed validation, or was
	 * compressed, is ever uploaded.
	 */
	private void setAvatarPhotoSelected() {
		Glide.with(this)
				.load(avatarPhoto.getPhotoFile())
				.centerCrop()
				.into(avatarView);
		isAvatarSelected = true;
	}

}
