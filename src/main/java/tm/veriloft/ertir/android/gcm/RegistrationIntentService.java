/*
 * Fetches the GCM registration token for the configured sender and sends it to the backend through
 * ApiHelper. Hoard records that the token was sent once the API callback runs. IntentService runs
 * onHandleIntent on a worker thread, which the blocking getToken call requires.
 */
package tm.veriloft.ertir.android.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.orhanobut.logger.Logger;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.rest.ApiHelper;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("ErtirPushRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(Config.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Logger.i("GCM Registration Token received");

            sendRegistrationToServer(token);
        } catch (Exception e) {
            // Failures are only printed and nothing retries here, so registration waits until this
            // service is started again.
            e.printStackTrace();
        }

    }

    private void sendRegistrationToServer(String token) {
        // setGcmSent runs only inside the result callback passed to doApiAction, never right after
        // the call is made.
        ApiHelper.doApiAction(getBaseContext(),
                ApiHelper.ACTION_REGISTER_DEVICE,
                token,
                null,
                false,
                result -> Hoard.setGcmSent());
    }
}
