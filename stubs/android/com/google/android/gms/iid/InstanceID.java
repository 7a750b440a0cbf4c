/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID, written from the app's
 * callers (android/gcm/RegistrationIntentService). Push is not rebuilt here: a token is made on the
 * device and kept in SharedPreferences, so the same sender and scope always get the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns the token for authorizedEntity and scope, making and storing one on the first call.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    /**
     * Drops every stored token, so the next getToken makes a new one (a token refresh).
     */
    static void forgetTokens(Context context) {
        synchronized (InstanceID.class) {
            getInstance(context).prefs.edit().clear().commit();
        }
    }
}
