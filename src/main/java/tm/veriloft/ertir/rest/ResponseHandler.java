package tm.veriloft.ertir.rest;

import android.app.Activity;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.android.App;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.util.U;

/**
 * Reads the Result envelope of a finished call and calls the matching hook; the constructor does
 * all the work. A non-2xx answer or an empty body goes to the summon's onFail. An invalid token
 * logs the user out for a fresh login. Hooks that a caller does not override show the generic
 * error on the activity.
 */
public abstract class ResponseHandler<T extends Result> {

    private final Context context;

    @SuppressWarnings("unchecked")
    public ResponseHandler(Context context, Summon<T> summon, Call<T> call, Response<T> response) {
        this.context = context;

        if (!ApiHelper.isSuccess((Response<Result>) response)) {
            summon.onFail(call, new NetworkErrorException());
            return;
        }

        T result = response.body();
        if (result.isOkay()) {
            onSuccess(result);
        } else if (result.isLimit()) {
            onLimitError(result);
        } else if (result.isTokenErrorError()) {
            onTokenError();
        } else if (result.isNoResultError()) {
            onNoResultError(result);
        } else if (result.isEmptyError()) {
            onEmptyError(result);
        } else if (result.isInvalidError()) {
            onInvalidError(result);
        } else if (result.isUserNotFoundError()) {
            onUserNotFoundError(result);
        } else if (result.isUsernameAlreadyTakenError()) {
            onUsernameAlreadyTakenError(result);
        } else if (result.isEmailAlreadyRegisteredError()) {
            onEmailAlreadyRegisteredError(result);
        } else {
            // "denied" and any error the app does not know.
            onUnknownError(result);
        }
    }

    public abstract void onSuccess(T result);

    public void onLimitError(Result result) {
        showError();
    }

    public void onNoResultError(Result result) {
        showError();
    }

    public void onEmptyError(Result result) {
        showError();
    }

    public void onInvalidError(Result result) {
        showError();
    }

    public void onUserNotFoundError(Result result) {
        showError();
    }

    public void onUsernameAlreadyTakenError(Result result) {
        showError();
    }

    public void onEmailAlreadyRegisteredError(Result result) {
        showError();
    }

    public void onUnknownError(Result result) {
        showError();
    }

    /**
     * The stored token is dead, so it is dropped before logging out: logOut would otherwise send
     * it to unregisterDevice and get the same error back. Only the first of several parallel
     * answers finds a token and logs out.
     */
    private void onTokenError() {
        if (Hoard.getUserToken() == null) return;
        Hoard.setUserToken(null);
        Hoard.logOut(context != null ? context : App.c(), true);
    }

    private void showError() {
        if (context instanceof Activity && U.notDestroyed((Activity) context)) {
            U.addUnknownError(((Activity) context).findViewById(android.R.id.content));
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Result result);
    }
}
