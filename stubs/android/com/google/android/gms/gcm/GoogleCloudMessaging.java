/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, written from the
 * app's callers (android/gcm/RegistrationIntentService): only the token scope is used.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * Scope of a token that lets a sender push messages to this app.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
