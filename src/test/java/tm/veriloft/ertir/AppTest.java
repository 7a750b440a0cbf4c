package tm.veriloft.ertir;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.schedulers.Schedulers;

import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.server.StubServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.rest.ApiHelper.partString;

/**
 * Base of the tests: the real App from the manifest under Robolectric, pointed at a server
 * replacement on 127.0.0.1 kept for the whole run (Robolectric keeps this class's statics between
 * the test classes of one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = StubServer.start(0);

    private static int accounts;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Each Robolectric sandbox (a graphics mode) holds its own copy of this class and its server: the app asks this one. */
    @Before
    public void serverSetting() {
        System.setProperty("ertir.server", server.rootUrl());
    }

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

    /**
     * Closes the screens that the test opened, as the platform does when the app goes, and ends the
     * timers they leave (a new post's pending autosave), so that none reaches into the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        opened.clear();
        Schedulers.reset();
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
        call(ApiService.getClientJackson().register(partString(username), partString(name + " Test"), partString("Erkek"),
                partString(username + "@mail.test"), partString("01/02/1990"), null));
        return call(ApiService.getClientJackson().login(username, password(username))).getUser();
    }

    /** An account that the app counts as an admin (Config.isAdmin), signed in: the first admin id still free. */
    protected static User admin(String name) {
        for (long id : new long[]{356, 2640, 2027, 15483}) {
            server.setNextUserId(id);
            User user = signIn(name);
            if (Config.isAdmin(user.getId())) return user;
        }
        throw new AssertionError("every admin id is taken");
    }

    /** A server call made straight through the app's API (as another client would): its answer. */
    protected static <T> T call(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An action.php call by the user (follow, like, share, addFriend, ...). */
    protected static Result act(User user, String action, long value) {
        return call(ApiService.getClientJackson().action(user.getToken(), action, String.valueOf(value), null));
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

    /**
     * Lets the main looper's clock run on for a while (timers such as the drawer's 100 ms delay,
     * animations) and runs what falls due; true, for use in conditions.
     */
    protected static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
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

    /** The user's answer "allow" given beforehand to the app's question for the phone's storage. */
    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the drawer's item; the drawer acts on it 100 ms later, once it closes. The activity it started, or null. */
    protected static Intent drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        idleFor(100);
        return started(activity);
    }

    /**
     * The user's pull on a list. SwipeRefreshLayout calls its listener when its spinner's animation
     * ends, which runs only as the view is drawn on a screen: the test calls the listener itself.
     */
    protected static void pull(SwipeRefreshLayout refresh) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's pull on the list while the network is gone: the network error shows and the spinner stops. */
    protected static void pullOffline(Activity screen, SwipeRefreshLayout refresh) {
        int port;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = gone.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        failedPull(screen, refresh, "http://127.0.0.1:" + port + "/", R.string.error_network);
    }

    /** The user's pull on the list while the server refuses it ("denied"): the error shows and the spinner stops. */
    protected static void pullRefused(Activity screen, SwipeRefreshLayout refresh) {
        try {
            HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            refusing.createContext("/", exchange -> {
                byte[] body = "{\"status\":\"error\",\"error\":\"denied\"}".getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            refusing.start();
            try {
                failedPull(screen, refresh, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/", R.string.error);
            } finally {
                refusing.stop(0);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void failedPull(Activity screen, SwipeRefreshLayout refresh, String root, int error) {
        String server = System.getProperty("ertir.server");
        System.setProperty("ertir.server", root);
        try {
            pull(refresh);
            waitUntil("the error", () -> screen.getString(error).equals(snackbar(screen)));
        } finally {
            System.setProperty("ertir.server", server);
        }
        assertFalse("the spinner stopped", refresh.isRefreshing());
    }

    /** The text of the snackbar shown last in the activity, or null. */
    protected static String snackbar(Activity activity) {
        List<TextView> bars = views(activity.getWindow().getDecorView(), TextView.class);
        bars.removeIf(view -> view.getId() != R.id.snackbar_text);
        return bars.isEmpty() ? null : bars.get(bars.size() - 1).getText().toString();
    }

    /**
     * A list showing its first page of 20 meets a refused pull, then pages on (the next page shows
     * as the condition says), then a pull without network; the snackbar's retry then shows the
     * first page once.
     */
    protected static void failedRefreshesThenRetry(Activity screen, RecyclerView list, BooleanSupplier nextPageShown) {
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        pullRefused(screen, refresh);
        waitUntil("the next page", nextPageShown);
        pullOffline(screen, refresh);
        list.scrollToPosition(0);
        idleFor(100);
        snackbarAction(screen);
        waitUntil("the list again, once", () -> refresh.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 20);
    }

    /** Taps the action (retry) of the snackbar shown last in the activity. */
    protected static void snackbarAction(Activity activity) {
        List<View> actions = views(activity.getWindow().getDecorView(), View.class);
        actions.removeIf(view -> view.getId() != R.id.snackbar_action);
        actions.get(actions.size() - 1).performClick();
    }

    /** The views of this type in the tree, in drawing order. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
