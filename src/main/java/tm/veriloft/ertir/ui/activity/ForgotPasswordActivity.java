/*
 * Password-reset screen for a user who is not logged in. A login longer than two trimmed
 * characters is sent to the forgot endpoint behind a cancellable progress dialog. Success shows
 * the server's message and closes the screen. An unknown user puts an error on the submit button,
 * and a network failure does the same unless the user cancelled.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.util.U;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    @Bind(R.id.username)
    EditText usernameView;
    @Bind(R.id.submit)
    Button submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // With a stored token the activity closes at once, and the views are never bound.
        if (Hoard.getUserToken() != null) {
            finish();
        } else {
            ButterKnife.bind(this);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            submitView.setOnClickListener(view -> {
                String login = usernameView.getText().toString();
                // The trimmed length must be above 2: "ab " trims to "ab" (2) and shows the hint,
                // while "abc" is sent. The untrimmed text is what gets sent.
                if (login.trim().length() <= 2)
                    U.showCenteredToast(this, R.string.forgot_username_hint);
                else
                    forgot(login);
            });
        }
    }

    private void forgot(String login) {
        Call<Result> resultCall = ApiService.getClientJackson().forgot(login);
        // Cancelling the dialog cancels the call, and onFail then skips the network error because
        // isCanceled is true.
        ProgressDialog progressDialog = U.createCancellableActionLoading(this, (dialogInterface, i) -> resultCall.cancel());

        resultCall.enqueue(new Summon<Result>() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                // ResponseHandler is built only for its effect: it inspects the response and calls
                // the matching override.
                new ResponseHandler(ForgotPasswordActivity.this, this, call, response) {
                    @Override
                    public void onSuccess(Result data) {
                        U.showCenteredToast(ForgotPasswordActivity.this, data.getResultString());
                        ForgotPasswordActivity.this.finish();
                    }

                    @Override
                    public void onUserNotFoundError(Result data) {
                        U.addError(submitView, R.string.forgot_error_notFound);
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                if (!call.isCanceled()) U.addNetworkError(submitView);
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog shown in onStart.
                U.dismissDialog(progressDialog);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
