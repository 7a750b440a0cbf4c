package tm.veriloft.ertir;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.rest.ApiHelper.partString;

/**
 * Base of the tests: the real App from the manifest under Robolectric, pointed at one server
 * replacement on 127.0.0.1 for the whole run (Robolectric keeps this class's statics between test
 * classes).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = StubServer.start(0);

    static {
        System.setProperty("ertir.server", server.rootUrl());
    }

    private static int accounts;

    /**
     * The phone's storage: mounted, with the public Pictures folder on it, where FileProvider's
     * external-path finds the camera's files. FileProvider keeps its roots in a static cache that
     * would outlive the last test's folders, so it is emptied.
     */
    @Before
    public void storage() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers an account on the server, logs it in through the app's API and stores the session as LoginActivity does. */
    protected static User signIn(String name) {
        User user = account(name);
        Hoard.setUserDetails(user.getToken(), user.getUsername(), user.getId());
        return user;
    }

    /** Registers an account and logs it in on the server only, as another person would. */
    protected static User account(String name) {
        String username = name + (++accounts);
        try {
            ApiService.getClientJackson().register(partString(username), partString(name + " Test"), partString("Erkek"),
                    partString(username + "@mail.test"), partString("01/02/1990"), null).execute();
            Result result = ApiService.getClientJackson().login(username, password(username)).execute().body();
            return result.getUser();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The password that the server last mailed to the user. */
    protected static String password(String username) {
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(server.lastMail(username));
        if (!password.find()) fail("no password mailed to " + username);
        return password.group(1);
    }

    /**
     * Runs the main looper, its clock keeping step with the real one, until the condition holds
     * (network answers arrive on it), or fails after 10 s.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * The user's answer to the permission question that the app puts (the host's part): the
     * platform grants or denies what was asked and hands the result to the asking activity.
     */
    protected static void answerPermissions(boolean grant) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
        PermissionRequestActivity question = start(PermissionRequestActivity.class, asked);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(question).getAction());
        String[] permissions = shadowOf(question).getLastRequestedPermission().requestedPermissions;
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        question.onRequestPermissionsResult(shadowOf(question).getLastRequestedPermission().requestCode, permissions, results);
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
