/*
 * Tests ExternalPhotoActivity, which shows a photo from a URL given as the Intent's data and can
 * copy that link or save the photo to storage. The first test starts with nothing listening on the
 * photo's port, so the load fails and the retry view appears. It then starts a local HttpServer on
 * that port, retries, and follows the photo through copy and save, checking the clipboard, the
 * notification, the file and the media-scanner broadcast. The second test refuses the storage
 * permission and checks that no download starts and no file appears.
 */
package tm.veriloft.ertir.misc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.activity.ExternalPhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExternalPhotoTest extends AppTest {

    @Test
    public void loadsOnceTheHostAnswersCopiesTheLinkAndSavesToTheGallery() throws Exception {
        int port;
        // Binding to port 0 gets a free loopback port, and closing the socket at once leaves
        // nothing listening there, so the first load must fail.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/photos/sunset.png";
        ExternalPhotoActivity viewer = start(ExternalPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExternalPhotoActivity.class).setData(Uri.parse(url)));
        View retry = viewer.findViewById(R.id.retry), progress = viewer.findViewById(R.id.progress);
        waitUntil("the error", () -> retry.getVisibility() == View.VISIBLE);

        HttpServer host = photoHost(port);
        try {
            retry.performClick();
            // Progress shows as soon as retry is pressed, before the host has answered.
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitUntil("the photo", () -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
            // Progress ends INVISIBLE, not GONE, once the image has a drawable.
            assertEquals(View.INVISIBLE, progress.getVisibility());

            shadowOf(viewer).clickMenuItem(R.id.copy);
            ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            shadowOf(viewer).clickMenuItem(R.id.save);
            // Saving first asks for storage permission, and granting it starts the download.
            answerPermissions(true);
            NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification, the one for the saved photo.
            waitUntil("the saved photo's notification", () -> shadowOf(notifications).size() == 1);
            assertEquals(viewer.getString(R.string.photo_download_success),
                    shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            // The file keeps the URL's last segment as its name, here sunset.png, inside an Ertir
            // folder on external storage.
            File saved = new File(Environment.getExternalStorageDirectory(), "Ertir/sunset.png");
            assertTrue(saved.isFile());
            // The gallery's scanner is told the file's path.
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The scan request is the last broadcast the app sent, so it is read from the end of
            // the list.
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(Uri.fromFile(saved), scan.getData());
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            host.stop(0);
        }
    }

    @Test
    public void savingAsksAndARefusalSavesNothing() {
        // The test server is never asked for this photo, because the refusal stops everything
        // first.
        String url = server.rootUrl() + "photos/refused.png";
        ExternalPhotoActivity viewer = start(ExternalPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExternalPhotoActivity.class).setData(Uri.parse(url)));
        // The toast count is taken first, so only toasts shown after the refusal count.
        int toasts = ShadowToast.shownToastCount();

        shadowOf(viewer).clickMenuItem(R.id.save);
        answerPermissions(false);
        assertEquals("no download starts", toasts, ShadowToast.shownToastCount());
        // Besides showing no toast, the refusal leaves no file at the path a save would use.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Ertir/refused.png").exists());
    }

    /** A photo host on the port that did not answer before. */
    private static HttpServer photoHost(int port) throws java.io.IOException {
        // A 60 by 40 PNG is encoded once, so every request gets the same bytes with a known
        // length.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The "/photos/" context matches every path below it, so any file name under it gets this
        // PNG.
        host.createContext("/photos/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Passing png.size() sends a fixed Content-Length instead of a chunked body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        host.start();
        return host;
    }
}
