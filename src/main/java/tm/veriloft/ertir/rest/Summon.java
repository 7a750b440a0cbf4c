package tm.veriloft.ertir.rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback split into start, success, failure and finish hooks. onStart runs from the
 * constructor, so it fires when the callback is created, before the call is enqueued; anonymous
 * subclasses already see their captured variables there. Retrofit delivers the other hooks on the
 * main thread.
 */
public abstract class Summon<T> implements Callback<T> {

    public Summon() {
        onStart();
    }

    public void onStart() {
    }

    /**
     * Any HTTP answer lands here, including non-2xx ones; ResponseHandler sorts them out.
     */
    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * Transport failures, unparsable bodies and cancelled calls.
     */
    public void onFail(Call<T> call, Throwable t) {
    }

    /**
     * Runs last, after either onSuccess or onFail.
     */
    public void onFinish() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
        onFinish();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(call, t);
        onFinish();
    }
}
