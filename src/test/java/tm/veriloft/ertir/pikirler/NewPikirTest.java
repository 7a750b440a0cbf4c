/*
 * Covers writing a pikir in NewPikirActivity: adding photos from the camera, the system picker,
 * the recent images on the add-photo sheet or share intents, reordering and removing them, the
 * 20-photo limit and sending. Before each test a fake MediaStore provider is registered that
 * serves the pictures added through gallery, held in the static media list, newest first. Results
 * are checked on the server through fetch and compared as the space-separated photo widths built
 * by widths. Test pictures come from image, a flat colour that compresses small, and noise, random
 * pixels that stay over 1 MB as JPEG.
 */
package tm.veriloft.ertir.pikirler;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.flipboard.bottomsheet.BottomSheetLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.NewPikirActivity;
import tm.veriloft.ertir.ui.activity.PikirlerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.pikirler.PikirlerTest.fetch;
import static tm.veriloft.ertir.pikirler.PikirlerTest.image;
import static tm.veriloft.ertir.pikirler.PikirlerTest.opened;
import static tm.veriloft.ertir.pikirler.PikirlerTest.pictures;
import static tm.veriloft.ertir.pikirler.PikirlerTest.text;

/**
 * Native graphics make Bitmap really encode and decode pixels, which the file-size and width
 * checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPikirTest extends AppTest {

    @Test
    public void photosFromCameraGalleryAndSheetArePostedAndTheFeedShowsThem() throws IOException {
        User me = signIn("writer");
        // The large picture is gallery entry 0 and recent.jpg entry 1, so the sheet, being newest
        // first, shows recent.jpg as its first image tile.
        Uri large = gallery(noise("large.jpg", 2400, 1000));
        gallery(image("recent.jpg", 250, 250));
        PikirlerActivity feed = start(PikirlerActivity.class, opened(a -> IntentManager.with(a).openPikirlerAll()));
        // The menu click starts an intent from the feed; started(feed) returns it and the writer
        // is launched from that intent.
        shadowOf(feed).clickMenuItem(R.id.new_pikir);
        NewPikirActivity writer = start(NewPikirActivity.class, started(feed));
        ((EditText) writer.findViewById(R.id.body)).setText("three photos");

        // Tile 0 is the camera; the test writes the photo into the EXTRA_OUTPUT Uri itself, as a
        // camera app would, before returning the result.
        Intent camera = started(tile(writer, 0));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = writer.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(image("camera.jpg", 300, 200).toPath(), out);
        }
        // The camera result has no data, so the photo can only be read from the output Uri handed
        // out.
        shadowOf(writer).receiveResult(camera, Activity.RESULT_OK, null);
        Intent pick = started(tile(writer, 1));
        // The picker result carries the gallery Uri of the 2400-pixel-wide noise picture.
        shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(large));
        // Tile 2 is the first recent image, recent.jpg at 250 pixels wide.
        tile(writer, 2);
        RecyclerView photos = writer.findViewById(R.id.images);
        // The count only reaches 3 once the large picture has been compressed.
        waitUntil("three photos, the large one compressed", () -> photos.getAdapter().getItemCount() == 3);

        shadowOf(writer).clickMenuItem(R.id.send);
        waitUntil("back to the feed", () -> writer.isFinishing());
        // Sending finishes the writer and starts an intent with FLAG_ACTIVITY_CLEAR_TOP, taken
        // here as the way back to the feed.
        Intent back = started(writer);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Pikir posted = fetch(me, "user", String.valueOf(me.getId()));
        // Widths keep the order of adding: camera 300, the picked picture scaled from 2400 to
        // 2048, then the sheet's 250.
        assertEquals("300 2048 250", widths(posted));
        PikirlerActivity shown = start(PikirlerActivity.class, back);
        RecyclerView list = shown.findViewById(R.id.recyclerView);
        waitUntil("the new pikir on top", () -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.pikir).equals("three photos"));
    }

    @Test
    public void sharedPhotosAreReorderedByDragAndRemoved() {
        User me = signIn("writer");
        // Three file Uris of widths 100, 120 and 140 are shared in one ACTION_SEND_MULTIPLE.
        NewPikirActivity writer = start(NewPikirActivity.class, share(Intent.ACTION_SEND_MULTIPLE, "image/*",
                file(image("a.jpg", 100, 80)), file(image("b.jpg", 120, 80)), file(image("c.jpg", 140, 80))));
        RecyclerView photos = writer.findViewById(R.id.images);
        waitUntil("three photos", () -> photos.getChildCount() == 3);
        // Dragging the first photo onto the second gives the order 120, 100, 140; deleting the
        // third then leaves "120 100" on the server.
        drag(photos, photos.getChildAt(0), photos.getChildAt(1));
        photos.getChildAt(2).findViewById(R.id.imageDelete).performClick();
        shadowOf(writer).clickMenuItem(R.id.send);
        waitUntil("posted", () -> writer.isFinishing());
        assertEquals("120 100", widths(fetch(me, "user", String.valueOf(me.getId()))));
    }

    @Test
    public void shareTargetsFillTheNewPikir() {
        signIn("writer");
        Intent text = share(Intent.ACTION_SEND, "text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        assertEquals("shared words", ((EditText) start(NewPikirActivity.class, text).findViewById(R.id.body)).getText().toString());

        NewPikirActivity one = start(NewPikirActivity.class, share(Intent.ACTION_SEND, "image/*")
                .putExtra(Intent.EXTRA_STREAM, file(image("one.jpg", 90, 90))));
        waitUntil("one photo", () -> ((RecyclerView) one.findViewById(R.id.images)).getAdapter().getItemCount() == 1);

        // A share without a type fills nothing, and the screen still opens.
        NewPikirActivity untyped = start(NewPikirActivity.class, share(Intent.ACTION_SEND, null).putExtra(Intent.EXTRA_TEXT, "x"));
        assertEquals("", ((EditText) untyped.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void emptyPikirIsRefused() {
        signIn("writer");
        NewPikirActivity writer = start(NewPikirActivity.class);
        shadowOf(writer).clickMenuItem(R.id.send);
        // Time is advanced so the snackbar has appeared; started(writer) being null shows the
        // refused send opened nothing.
        idleFor(100);
        assertEquals(writer.getString(R.string.pikir_new_error_empty), snackbar(writer));
        assertNull(started(writer));
    }

    @Test
    public void twentyPhotosAtMostThenTheQueueGoesOn() throws IOException {
        signIn("writer");
        Uri large = gallery(noise("big.jpg", 2400, 1000));
        gallery(image("recent.jpg", 90, 90));
        // Twenty-one shared images of widths 40 to 60 are one over the limit, so 20 are kept and a
        // toast names the limit.
        Uri[] shared = new Uri[21];
        for (int i = 0; i < shared.length; i++) shared[i] = file(image("many" + i + ".jpg", 40 + i, 40));
        NewPikirActivity writer = start(NewPikirActivity.class, share(Intent.ACTION_SEND_MULTIPLE, "image/*", shared));
        RecyclerView photos = writer.findViewById(R.id.images);
        waitUntil("twenty photos", () -> photos.getAdapter().getItemCount() == 20);
        assertEquals(writer.getString(R.string.pikir_new_error_photos_limit), ShadowToast.getTextOfLatestToast());

        // While a large photo is compressed, another is chosen: it finds twenty and is refused.
        photos.getChildAt(0).findViewById(R.id.imageDelete).performClick();
        Intent pick = started(tile(writer, 1));
        shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(large));
        tile(writer, 2);
        waitUntil("the refused photo", () -> photos.getAdapter().getItemCount() == 20
                && writer.getString(R.string.pikir_new_error_photos_limit).equals(snackbar(writer)));

        // Freeing another slot and picking again shows that photos are still accepted after the
        // refusal.
        photos.getChildAt(0).findViewById(R.id.imageDelete).performClick();
        pick = started(tile(writer, 1));
        shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(image("later.jpg", 99, 99))));
        waitUntil("the later photo added", () -> photos.getAdapter().getItemCount() == 20);
    }

    // ---- helpers

    /** Opens the add-photo sheet and taps its tile: 0 camera, 1 picker, then the latest images. */
    private static Activity tile(NewPikirActivity writer, int index) {
        // The image menu item opens the add-photo sheet inside the BottomSheetLayout; time is
        // advanced so the sheet is laid out before its grid is read.
        shadowOf(writer).clickMenuItem(R.id.image);
        BottomSheetLayout sheet = writer.findViewById(R.id.content);
        idleFor(100);
        // The sheet's view is the layout's last child, and the first RecyclerView found in it is
        // the tile grid.
        RecyclerView grid = views(sheet.getChildAt(sheet.getChildCount() - 1), RecyclerView.class).get(0);
        grid.getChildAt(index).performClick();
        // Returning the writer lets callers read the intent a tile started with
        // started(tile(...)).
        return writer;
    }

    /** A long press on one row, then a move onto the other, as a finger would. */
    private static void drag(RecyclerView list, View from, View to) {
        long time = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the source row.
        float y = from.getTop() + from.getHeight() / 2f, x = from.getLeft() + from.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, plus 100 ms, turns the touch into a drag before any
        // move is sent.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // Moves go right in 10-pixel steps until 10 past the left-edge distance between the rows;
        // for rows 100 apart that is 11 moves, at 10 to 110.
        for (float dx = 10; dx <= to.getLeft() - from.getLeft() + 10; dx += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0));
            idleFor(100);
        }
        // Lifting at the target's left plus half the source width drops the row where the target's
        // centre was.
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.getLeft() + from.getWidth() / 2f, y, 0));
        idleFor(100);
    }

    private static Intent share(String action, String type, Uri... images) {
        // Setting the class lets start launch NewPikirActivity straight from this intent.
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), NewPikirActivity.class);
        // A null type leaves the intent untyped, the case the share test expects to fill nothing.
        if (type != null) intent.setType(type);
        // EXTRA_STREAM is only set as a list when images are given, so a single-image share can
        // put its own Uri.
        if (images.length > 0) {
            ArrayList<Uri> list = new ArrayList<>();
            for (Uri image : images) list.add(image);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        return intent;
    }

    private static Uri file(File file) {
        return Uri.fromFile(file);
    }

    private static String widths(Pikir pikir) {
        StringBuilder widths = new StringBuilder();
        // A space is only put between widths, so a pikir without photos gives "".
        for (Photo photo : pikir.getPhotos()) widths.append(widths.length() == 0 ? "" : " ").append(photo.getWidth());
        return widths.toString();
    }

    /** A picture that JPEG can't shrink: over 1 MB at the camera's quality. */
    private static File noise(String name, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        // A fixed seed of 1 makes the same pixels on every run.
        Random random = new Random(1);
        // Alpha is forced to opaque and the colour bits are random, which keeps JPEG from
        // shrinking the picture.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        File file = new File(pictures(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The assertion guards the premise the compression tests rest on: the file is over 1 MB.
        assertTrue(file.length() > 1024 * 1024);
        return file;
    }

    /**
     * The list index of each picture is its gallery id; the list is cleared before every test.
     */
    private static final ArrayList<File> media = new ArrayList<>();

    /** The phone's gallery (MediaStore): the pictures given to gallery(), newest first. */
    @Before
    public void galleryAndPermissions() {
        grantStorage();
        media.clear();
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                // Walking from the last index down returns the newest first; a Uri ending in a
                // number returns only that id, e.g. .../1 gives only media.get(1), and any other
                // Uri gives every picture.
                for (int i = media.size() - 1; i >= 0; i--)
                    if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(String.valueOf(i)))
                        cursor.addRow(new Object[]{i, media.get(i).getPath()});
                return cursor;
            }
            // Every Uri reports image/jpeg; insert, delete and update change nothing.
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Adds the picture to the gallery; returns its content Uri. */
    private static Uri gallery(File picture) {
        media.add(picture);
        // The id appended is the index just used, so the first picture gets 0, matching the
        // provider's number filter.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(media.size() - 1));
    }
}
