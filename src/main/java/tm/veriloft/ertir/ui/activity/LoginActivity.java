/*
 * Login screen that sends the user straight to the main screen when a token is already stored.
 * Otherwise it binds the views and checks that both fields are non-empty, then sends the
 * credentials through a Retrofit call. While the call is pending, a cancellable progress dialog is
 * shown and submit is disabled. On success the token, username and id are stored in Hoard and
 * MainActivity is opened in place of this screen. Errors appear on the submit button or on the
 * input wrappers, and typing into a field clears its wrapper's error.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.confusers.ConfusingTextWatcher;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

  /**
   * These fields are filled by ButterKnife.bind in onCreate, so they stay null on the stored-token
   * path, where bind never runs.
   */
  @Bind(R.id.username) EditText usernameInput;
  @Bind(R.id.password) EditText passwordInput;
  @Bind(R.id.usernameWrapper) TextInputLayout usernameWrapper;
  @Bind(R.id.passwordWrapper) TextInputLayout passwordWrapper;
  @Bind(R.id.submit) Button submitButton;
  @Bind(R.id.signup) Button signUpButton;
  @Bind(R.id.forgot) Button forgotPasswordButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    // With a stored token the activity forwards to MainActivity and finishes at once, without
    // binding views or installing listeners.
    if (Hoard.getUserToken() != null) {
      Intent intent = new Intent(getBaseContext(), MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      ButterKnife.bind(this);

      // When the stored RE_LOGIN flag is true, the token error is attached to the submit button as
      // soon as the screen opens.
      if (Hoard.getBoolean(Hoard.RE_LOGIN, false)) {
        U.addError(submitButton, R.string.error_token);
      }

      passwordInput.setTypeface(Typeface.DEFAULT);

      // Any edit clears the error that setError placed on the wrapper, so a stale message
      // disappears as soon as the user types.
      usernameInput.addTextChangedListener(new ConfusingTextWatcher() {
        @Override public void onChange(String string) {
          usernameWrapper.setError(null);
        }
      });
      passwordInput.addTextChangedListener(new ConfusingTextWatcher() {
        @Override public void onChange(String string) {
          passwordWrapper.setError(null);
        }
      });

      submitButton.setOnClickListener((view) -> {
        A.trackClickEvent("LoginActivitySubmit");
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Only one error is shown at a time: if both fields are empty, only the username error
        // appears. Whitespace counts as content, so "  " (length 2) passes. setError reaches the
        // wrapper two parents up, which assumes each input sits directly inside a
        // TextInputLayout's inner frame.
        if (username.length() <= 0) {
          setError(usernameInput, R.string.login_username_empty);
        } else if (password.length() <= 0) {
          setError(passwordInput, R.string.login_password_empty);
        } else {
          // Hides the keyboard before the request starts so the progress dialog and any error are
          // not covered.
          U.keyboard(usernameInput, false);
          LoginActivity.this.login(username, password);
        }
      });

      signUpButton.setOnClickListener(v -> IntentManager.with(LoginActivity.this).openRegister());
      forgotPasswordButton.setOnClickListener(v -> IntentManager.with(LoginActivity.this).openForgetPassword());
    }
  }

  /**
   * The call is built before the dialog so that the dialog's cancel action can cancel it. Both are
   * captured by the callbacks enqueued below.
   */
  public void login(String username, String password) {
    final Call<Result> resultCall = ApiService.getClientJackson().login(username, password);
    final ProgressDialog progressDialog =
        U.createCancellableActionLoading(LoginActivity.this, (dialog, which) -> {
          resultCall.cancel();
        });

    resultCall.enqueue(new Summon<Result>() {
      // Disabling submit while the request is pending stops a second tap from enqueuing a parallel
      // login; onFinish undoes this.
      @Override public void onStart() {
        progressDialog.show();
        submitButton.setEnabled(false);
      }

      @Override public void onSuccess(Call<Result> call, Response<Result> response) {

        // Handling is done by constructing the anonymous ResponseHandler with this callback, the
        // call and the response; the object itself is not kept.
        new ResponseHandler(LoginActivity.this, this, call, response) {
          @Override public void onSuccess(Result result) {
            A.trackSuccessResponseEvent("LoginActivitySubmit");
            User user = result.getUser();
            String token = user.getToken();
            // Once the token is stored, the token check in onCreate sends later launches straight
            // to MainActivity.
            Hoard.setUserDetails(token, user.getUsername(), user.getId());
            Intent intent = new Intent(LoginActivity.this.getBaseContext(), MainActivity.class);
            // Finishing after the start removes the login screen, so Back from MainActivity does
            // not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LoginActivity.this.startActivity(intent);
            LoginActivity.this.finish();
          }

          @Override public void onEmptyError(Result result) {
            U.addError(submitButton, R.string.error_empty);
          }

          @Override public void onInvalidError(Result resultStatus) {
            // The username is the login parameter captured by the closure, so it is attached to
            // the tracked invalid-password event.
            A.trackErrorEvent("InvalidPasswordResponse", "u: " + username);
            A.trackErrorResponseEvent("LoginActivityInvalidUsername");
            U.addError(submitButton, R.string.login_invalid);
          }

          @Override public void onUnknownError(Result result) {
            // Shows the server's own error text when the result matches none of the known cases.
            U.addError(submitButton, result.getError());
          }
        };
      }

      @Override public void onFail(Call<Result> call, Throwable t) {
        // A user cancel through the dialog also ends here as a failure, and this check keeps it
        // from being reported as a network error.
        if (!call.isCanceled()) {
          U.addNetworkError(submitButton);
        }
      }

      @Override public void onFinish() {
        U.dismissDialog(progressDialog);
        submitButton.setEnabled(true);
      }
    });
  }

  /**
   * Shows the error on the {@link TextInputLayout} that wraps the given input.
   */
  private void setError(EditText editText, @StringRes int stringRes) {
    ((TextInputLayout) editText.getParent().getParent()).setError(getString(stringRes));
  }

  /**
   * Wrapping the base context with Calligraphy lets its font handling apply to the views this
   * activity inflates.
   */
  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }
}
