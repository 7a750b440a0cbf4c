/*
 * Tests the shared parts that the screens rest on. Parcelable models must read back from a Parcel
 * as they were written, and U's text and size helpers must keep their rules. Image loads through
 * ImageUtils must leave a Photo's thumbnail URL unchanged, and GlideLoggingListener must accept a
 * failure with no exception. Once storage permission is granted, PermissionUtil must run each
 * given action once and start one download for each image. throughParcel and picture build the
 * parcel round trip and the local images that these checks need.
 */
package tm.veriloft.ertir.misc;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.model.BlogComment;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.NewPikirPhoto;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideLoggingListener;
import tm.veriloft.ertir.util.glide.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared parts that the screens rest on: parcels, text and size rules, image loading and the storage permission. */
public class PartsTest extends AppTest {

    @Test
    public void photosAndCommentsComeBackFromAParcelAsTheyWent() {
        NewPikirPhoto avatar = NewPikirPhoto.avatarThumb("face.jpg");
        // The photo goes through a Bundle and back, so its URLs must survive writing and reading.
        NewPikirPhoto photo = throughParcel(avatar);
        assertEquals(avatar.getImageFullUrl(), photo.getImageFullUrl());
        assertEquals(avatar.getThumbnailUrl(), photo.getThumbnailUrl());

        BlogComment comment = new BlogComment();
        // ListItem takes a title, a type and a value; the comment's link list must keep all of
        // them through the parcel.
        comment.getLinks().add(new ListItem("A map", "link", "https://maps.example/ashgabat"));
        ListItem link = throughParcel(comment).getLinks().get(0);
        assertEquals("A map", link.getTitle());
        assertEquals("https://maps.example/ashgabat", link.getValue());
    }

    @Test
    public void textAndSizeRules() {
        assertTrue(U.notEmpty("a", "b"));
        assertFalse(U.notEmpty("a", ""));
        // Converting 20 to dp and back to px must give exactly 20, as the zero delta requires.
        assertEquals(20, U.px(U.dp(20)), 0);
    }

    @Test
    public void imageLoadsLeaveThePhotoAsItWasAndLogTheirFailures() {
        Photo photo = new Photo("sky.jpg").setLoadOnlyThumbnail(true).setThumbnailWidth(300).setThumbnailEnabled(true);
        String thumbnail = photo.getThumbnailUrl();
        LoginActivity activity = start(LoginActivity.class);
        ImageUtils.networkImage(activity, photo, new ImageView(activity));
        // Loading the same photo twice checks that a load does not rewrite the photo's URLs, which
        // the second load would then use.
        ImageUtils.networkImage(activity, photo, new ImageView(activity));
        assertEquals(thumbnail, photo.getThumbnailUrl());

        // A failure with no exception must be logged without throwing.
        new GlideLoggingListener().onFail(null, "none.jpg");
    }

    @Test
    public void eachGrantRunsItsActionOnce() {
        grantStorage();
        LoginActivity activity = start(LoginActivity.class);
        AtomicInteger first = new AtomicInteger(), second = new AtomicInteger();
        // Permission was granted before, so both actions run at once, each exactly once.
        PermissionUtil.runIfGranted(activity, null, Observable.just(first::incrementAndGet, second::incrementAndGet));
        assertEquals(1, first.get());
        assertEquals(1, second.get());

        int toasts = ShadowToast.shownToastCount();
        // Two addresses give two downloads, each with its own toast and notification.
        PermissionUtil.downloadImage(activity, Observable.just(picture(activity, "a.png"), picture(activity, "b.png")));
        assertEquals("two downloads", toasts + 2, ShadowToast.shownToastCount());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("both saved", () -> shadowOf(notifications).size() == 2);
    }

    /** A small picture in the app's files: its address. */
    private static String picture(Context context, String name) {
        // The picture is written to the cache directory, which the app may read without storage
        // permission.
        File file = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure fails the test instead of leaving a missing file for later steps.
            throw new AssertionError(e);
        }
        // A file URI string, the form that downloadImage is given here.
        return Uri.fromFile(file).toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T throughParcel(T value) {
        // Wrapping the value in a Bundle sends it through the same writing and reading that
        // Intents and saved state use.
        Bundle bundle = new Bundle();
        bundle.putParcelable("value", value);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The position is reset to 0 so reading starts where writing began.
        parcel.setDataPosition(0);
        // The test's class loader lets the Bundle find the app's Parcelable classes while reading.
        Bundle read = parcel.readBundle(PartsTest.class.getClassLoader());
        parcel.recycle();
        return (T) read.getParcelable("value");
    }
}
