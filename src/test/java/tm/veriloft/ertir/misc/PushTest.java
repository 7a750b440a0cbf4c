/*
 * Robolectric tests for push messaging: registering the device with the server, and the
 * notifications posted for incoming messages. Registration is driven by hand. The app only queues
 * a start of the registration service, and register takes that intent and runs the service until
 * the stored sent flag is set again. The server side is observed by capturing standard output
 * while a follower account follows the user, then collecting the devices named in the printed push
 * lines. push and notification are package-visible so SettingsTest can send messages and read what
 * was posted.
 */
package tm.veriloft.ertir.misc;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.gcm.InstanceIdListenerService;
import tm.veriloft.ertir.android.gcm.PushListenerService;
import tm.veriloft.ertir.android.gcm.RegistrationIntentService;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void mainRegistersTheDeviceOnceAndATokenRefreshRegistersAgain() throws Exception {
        User me = signIn("device");
        // Done before the main screen starts, so Play services already look installed when it
        // does.
        installPlayServices();
        start(MainActivity.class);
        register();
        // One completed registration gives the server exactly one device to push to.
        assertEquals(1, pushedDevices(me).size());

        start(MainActivity.class);
        // Starting the main screen again, after a registration has gone through, must not queue
        // another registration service.
        assertNull(shadowOf(app()).getNextStartedService());
        // A token refresh must queue a new registration. startCommand runs the listener with no
        // flags and start id 1.
        Robolectric.buildService(InstanceIdListenerService.class).create().startCommand(0, 1);
        register();
        // The re-registration adds a second device entry instead of replacing the first, so the
        // follow now prints pushes to two devices.
        assertEquals(2, pushedDevices(me).size());
    }

    @Test
    public void eachMessageTypePostsANotificationThatOpensItsScreen() {
        signIn("alerted");
        List<String> opened = new ArrayList<>();
        // Each pair is a message type and its value. A comment's value carries the blog id and the
        // comment id separated by a comma, which the expected text shows as blogId=8 commentId=9.
        for (String[] message : new String[][]{{"user", "7"}, {"blog", "8"}, {"comment", "8,9"}, {"pikir", "10"},
                {"url", "http://127.0.0.1/page"}}) {
            push(message[0], message[1]);
            // The content intent is a pending intent, and its saved intent is what tapping the
            // notification would start.
            opened.add(describe(shadowOf(notification(message[0]).contentIntent).getSavedIntent()));
        }
        // A url message opens no app screen but a view intent on the link itself, so the last
        // entry has an action and address instead of a class name.
        assertEquals(Arrays.asList("UserProfileActivity userId=7", "BlogViewActivity blogId=8",
                "BlogViewActivity blogId=8 commentId=9", "PikirDetailsActivity pikirId=10",
                "android.intent.action.VIEW http://127.0.0.1/page"), opened);
    }

    /** A message as the push service hands it over. */
    static void push(String type, String value) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("type", type);
        data.putString("value", value);
        data.putString("title", "Ertir");
        data.putString("message", "Something about " + type);
        // All fields go into the intent's extras, which is where the listener service reads them
        // from. The service is created and its start command is run at once.
        Robolectric.buildService(PushListenerService.class, new Intent().putExtras(data)).create().startCommand(0, 1);
    }

    /** The notification that a message of this type posted, or null. */
    static Notification notification(String type) {
        // Notifications are looked up under the id equal to the type string's hash code. Each
        // message type therefore has its own slot, and a second message of the same type would
        // replace the first.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(type.hashCode());
    }

    /** Google Play services as a phone has them: the Play Store and Play services, signed with Google's key. */
    static void installPlayServices() throws ReflectiveOperationException {
        // Reads, by reflection, the first element of a static array in the Play services library,
        // and turns its bytes into the signature that both packages below receive.
        Field keys = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        keys.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) keys.get(null))[0]));
        // The Play Store and Play services packages are both faked with the version code that the
        // library itself asks for.
        for (String name : new String[]{"com.android.vending", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /** Runs the registration that the app started, until the server has answered it. */
    private static void register() {
        // Takes the service start that the app queued, which must be for the registration service.
        Intent registration = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The sent flag is cleared first so the wait below ends only when this run has reported
        // the token, not on a flag left over from an earlier registration.
        Hoard.setGcmSent(false);
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitUntil("the device registration", Hoard::getGcmSent);
    }

    /** The devices that the server pushes to when someone follows the user (it prints each push). */
    private static Set<String> pushedDevices(User user) {
        // Standard output is swapped for a buffer during the follow. The finally block puts it
        // back even when the action throws, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            act(account("follower"), "follow", user.getId());
        } finally {
            System.setOut(out);
        }
        Set<String> devices = new TreeSet<>();
        // Each printed line of the form "PUSH to <device>: " yields its device. The sorted set
        // drops repeats, so two pushes to the same device count once.
        for (Matcher device = Pattern.compile("PUSH to (\\S+): ").matcher(printed.toString()); device.find(); ) devices.add(device.group(1));
        return devices;
    }

    private static String describe(Intent intent) {
        // An intent without a component, such as the view intent for a url message, is described
        // by its action and data.
        if (intent.getComponent() == null) return intent.getAction() + " " + intent.getDataString();
        // Everything up to the last dot of the class name is stripped, e.g.
        // ".ui.activity.UserProfileActivity" becomes "UserProfileActivity".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Extras are appended in key order, so blogId comes before commentId whatever order the
        // app put them in.
        for (String key : new TreeSet<>(intent.getExtras().keySet())) text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        return text.toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
