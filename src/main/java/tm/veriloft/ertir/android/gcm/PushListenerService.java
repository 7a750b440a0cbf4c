/*
 * Turns each incoming GCM message into a system notification. The payload's type, value, title and
 * message strings, checked against preferences stored in Hoard, decide whether anything is shown.
 * They also decide which screen a tap opens: a user profile, a blog, a blog at a comment, a pikir,
 * or an arbitrary URL. The chosen Intent is wrapped in a PendingIntent and posted under an id
 * derived from the type. Any failure while reading, parsing or posting is caught, printed and
 * reported, and in that case nothing is shown.
 */
package tm.veriloft.ertir.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.crash.FirebaseCrash;
import com.orhanobut.logger.Logger;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;

public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The whole payload is logged before any filtering.
        Logger.i(data.toString());

        showNotification(data);
    }

    private void showNotification(Bundle data) {
        try {
            String type = data.getString("type");
            String value = data.getString("value");
            String title = data.getString("title");
            String message = data.getString("message");

            // Nothing is shown unless Hoard holds a user token.
            if (Hoard.getUserToken() != null) {
                // Each toggle defaults to on, and the ringtone falls back to its stored default
                // when the preference was never set.
                String notificationsRingtone = Hoard.getString(Hoard.NOTIFICATIONS_RINGTONE, Hoard.NOTIFICATIONS_RINGTONE_DEFAULT);
                boolean notifications = Hoard.getBoolean(Hoard.NOTIFICATIONS, true);
                boolean notificationsVibration = Hoard.getBoolean(Hoard.NOTIFICATIONS_VIBRATION, true);
                boolean notificationsPikirler = Hoard.getBoolean(Hoard.NOTIFICATIONS_PIKIRLER, true);
                boolean notificationsComments = Hoard.getBoolean(Hoard.NOTIFICATIONS_COMMENTS, true);
                boolean notificationsBlogs = Hoard.getBoolean(Hoard.NOTIFICATIONS_BLOGS, true);

                // The master switch must be on and both type and value must be non-null. Blog,
                // comment and pikir messages also need their own toggle, while user and url
                // messages need only the master switch. Any other type is dropped, so the switch
                // below always assigns an intent.
                if (notifications
                        && type != null
                        && value != null
                        && ((type.equals("blog") && notificationsBlogs)
                        || (type.equals("comment") && notificationsComments)
                        || (type.equals("pikir") && notificationsPikirler)
                        || type.equals("user") || type.equals("url"))) {

                    NotificationManager notificationManager =
                            (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent notificationIntent = null;
                    switch (type) {
                        case "user":
                            notificationIntent = new Intent(this, UserProfileActivity.class);
                            notificationIntent.putExtra("userId", Long.parseLong(value));
                            // The action is unique for each type and value pair. PendingIntent
                            // matching compares actions but not extras, so without it a later
                            // notification with request code 0 could reuse an earlier
                            // notification's target.
                            notificationIntent.setAction(type + "_" + value);
                            break;
                        case "blog":
                            notificationIntent = new Intent(this, BlogViewActivity.class);
                            notificationIntent.putExtra("blogId", Long.parseLong(value));
                            notificationIntent.setAction(type + "_" + value);
                            break;
                        case "comment":
                            notificationIntent = new Intent(this, BlogViewActivity.class);
                            // The value must have the form "blogId,commentId"; for example,
                            // "15,203" opens blog 15 at comment 203. A value without a comma
                            // throws ArrayIndexOutOfBoundsException, which the catch below
                            // handles.
                            String[] ids = value.split(",");
                            notificationIntent.putExtra("blogId", Long.parseLong(ids[0]));
                            notificationIntent.putExtra("commentId", Long.parseLong(ids[1]));
                            notificationIntent.setAction(type + "_" + value);
                            break;
                        case "pikir":
                            // Reuses IntentManager so the pikir screen gets the same extras as
                            // in-app navigation. Only the id is known here, so the object argument
                            // is null.
                            notificationIntent = IntentManager.with(this).buildPikirIntent(Long.parseLong(value), null);
                            notificationIntent.setAction(type + "_" + value);
                            break;
                        case "url":
                            // No action is set because the value itself is the data URI, which
                            // already keeps this intent distinct.
                            notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                            break;
                    }

                    // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
                    int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_IMMUTABLE : 0;
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                    .setSmallIcon(R.drawable.notifications)
                                    .setColor(getResources().getColor(R.color.primary))
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);

                    // The default vibration pattern is added only when vibration is enabled, while
                    // the sound is always set from the stored ringtone URI.
                    if (notificationsVibration) mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    mBuilder.setSound(Uri.parse(notificationsRingtone));

                    // The notification id is the type's hash, so a new message of a type replaces
                    // that type's previous notification while different types stack. For example,
                    // all blog pushes share one slot.
                    notificationManager.notify(type.hashCode(), mBuilder.build());
                }
            }

        } catch (Exception e) {
            // Bad numbers, a missing comma or posting errors end up here: a stack trace and a
            // crash report, with no notification.
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }
}
