/*
 * Fills the registration form through the fill helper and checks the full path with a gallery
 * avatar, then each validation error in turn. The avatar flow runs from the dialog entry to the
 * permission answer to the pick intent, and the picked file is then fed back as the activity
 * result. The form is submitted only once the avatar is drawn. The new account is then checked on
 * the server by logging in and downloading the stored avatar.
 */
package tm.veriloft.ertir.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap encode real JPEG bytes, so the file size from picture() is
 * meaningful.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AppTest {

    @Test
    public void newAccountWithAGalleryAvatarGetsItsPasswordMailed() throws IOException {
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, "ayna7", "Aýna Test", "ayna7@mail.test", "05/03/2001");
        register.findViewById(R.id.avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        answerPermissions(true);
        Intent pick = started(register);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ImageView avatar = register.findViewById(R.id.avatar);
        // The drawable from before the result is kept so that the wait can spot any new one by
        // identity.
        Drawable none = avatar.getDrawable();
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(register))));
        waitUntil("the avatar shown", () -> avatar.getDrawable() != none);

        register.findViewById(R.id.submit).performClick();
        waitUntil("the account", register::isFinishing);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

        Result me = ApiService.getClientJackson().login("ayna7", password("ayna7")).execute().body();
        // The picture is too big to send as it is: the server has the compressed copy.
        try (InputStream sent = new URL(ApiHelper.getAvatarUrl(me.getUser().getAuthorAvatarPath())).openStream()) {
            // This is the same 1 MB bound that picture() asserts the source file exceeds, so
            // passing shows the upload was made smaller.
            assertTrue(sent.readAllBytes().length < 1024 * 1024);
        }
    }

    @Test
    public void formErrorsAndATakenUsername() {
        RegisterActivity register = start(RegisterActivity.class);
        // Each fill changes one field of an otherwise valid set, so each submit should report that
        // field's error.
        fill(register, "ay na", "Aýna Test", "ayna@mail.test", "05/03/2001");
        assertError(register, R.string.register_error_username_whitespace);
        fill(register, "ay", "Aýna Test", "ayna@mail.test", "05/03/2001");
        assertError(register, R.string.register_error_username_short);
        // A full name of only spaces counts as empty.
        fill(register, "aynaa", "  ", "ayna@mail.test", "05/03/2001");
        assertError(register, R.string.register_error_empty_fullname);
        fill(register, "aynaa", "Aýna Test", "ayna-mail", "05/03/2001");
        assertError(register, R.string.register_error_email);
        fill(register, "aynaa", "Aýna Test", "ayna@mail.test", "");
        assertError(register, R.string.register_error_empty_birthdate);

        // A username that already exists passes the local checks and is refused only by the
        // server; the error shows in a snackbar while the screen stays open.
        String taken = account("taken").getUsername();
        fill(register, taken, "Aýna Test", "other@mail.test", "05/03/2001");
        register.findViewById(R.id.submit).performClick();
        waitUntil("the taken message", () -> register.getString(R.string.register_error_username_exists).equals(snackbar(register)));
        assertFalse(register.isFinishing());
    }

    /**
     * Submits and, after posted work runs, expects the snackbar to hold exactly the given message.
     */
    private static void assertError(RegisterActivity register, int message) {
        register.findViewById(R.id.submit).performClick();
        idleFor(0);
        assertEquals(register.getString(message), snackbar(register));
    }

    private static void fill(RegisterActivity register, String username, String fullname, String email, String birthdate) {
        ((EditText) register.findViewById(R.id.username)).setText(username);
        ((EditText) register.findViewById(R.id.fullname)).setText(fullname);
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.birthdate)).setText(birthdate);
    }

    /** A photo that JPEG can't shrink: over 1 MB, which the app compresses before sending. */
    static File picture(Activity activity) throws IOException {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        // 2400 × 1000 pixels of random colour: noise keeps JPEG at quality 95 well over 1 MB, and
        // seed 1 makes the file the same on every run.
        int[] pixels = new int[2400 * 1000];
        Random random = new Random(1);
        // ORing with 0xFF000000 makes each pixel opaque, and nextInt(0xFFFFFF) fills the RGB bits.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 2400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Fails early if the encoder gets the file under 1 MB, since the size check in the first
        // test would then pass even with no compression.
        assertTrue(file.length() > 1024 * 1024);
        return file;
    }
}
