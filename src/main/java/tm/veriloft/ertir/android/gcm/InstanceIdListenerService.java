/*
 * When the instance ID token refreshes, starts RegistrationIntentService so the new token is
 * fetched and registered.
 */
package tm.veriloft.ertir.android.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import tm.veriloft.ertir.android.IntentManager;

public class InstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        IntentManager.with(this).startGcmRegisterService();
    }
}
