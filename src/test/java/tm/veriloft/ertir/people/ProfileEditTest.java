/*
 * Robolectric test of editing one's own profile. The edit screen is opened from the profile's
 * menu, and its validation and success messages are read from the snackbar after each send. The
 * saved values are then checked against the server before the profile screen is handed the edit's
 * result and reloads.
 */
package tm.veriloft.ertir.people;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.ProfileEditActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.people.ProfileTest.opened;
import static tm.veriloft.ertir.people.ProfileTest.profile;
import static tm.veriloft.ertir.people.ProfileTest.text;

public class ProfileEditTest extends AppTest {

    @Test
    public void editChecksTheNameAndBirthdateSavesAndTheProfileReloads() {
        User me = signIn("editor");
        UserProfileActivity profile = profile(me.getId());
        shadowOf(profile).clickMenuItem(R.id.edit);
        Intent intent = opened(profile, ProfileEditActivity.class);
        ProfileEditActivity edit = start(ProfileEditActivity.class, intent);
        // Waits for the fields to be filled from the server before reading them.
        waitUntil("the fields", () -> text(edit, R.id.fullname).equals("editor Test"));
        assertEquals("01/02/1990", text(edit, R.id.birthdate));
        assertNotNull(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.send));

        ((EditText) edit.findViewById(R.id.fullname)).setText(" ");
        // A name made only of a space is refused as empty.
        assertEquals(edit.getString(R.string.register_error_empty_fullname), send(edit));
        ((EditText) edit.findViewById(R.id.fullname)).setText("Edited Name");
        ((EditText) edit.findViewById(R.id.birthdate)).setText("");
        // An empty birthdate is refused even when the name is valid.
        assertEquals(edit.getString(R.string.register_error_empty_birthdate), send(edit));
        edit.findViewById(R.id.birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so month 2 is March and the saved date reads
        // 05/03/2001, day first.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) edit.findViewById(R.id.city)).setText("Mary");
        assertEquals(edit.getString(R.string.user_edit_success), send(edit));

        User saved = call(ApiService.getClientJackson().getUser(me.getToken())).getUser();
        // The three fields are joined into one string so a mismatch shows all of them in one
        // failure.
        assertEquals("Edited Name 05/03/2001 Mary", saved.getFullname() + " " + saved.getBirthDate() + " " + saved.getCity());
        // The profile receives the edit screen's result code, as when that screen finishes, and is
        // expected to load the user again.
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        waitUntil("the reloaded profile", () -> text(profile, R.id.fullname).equals("Edited Name"));
    }

    /** Taps send and answers the message that the snackbar shows next. */
    private static String send(Activity activity) {
        // Five seconds of scheduled work run first, so the message read below comes from this tap
        // rather than one still shown from an earlier send.
        idleFor(5000);
        shadowOf(activity).clickMenuItem(R.id.send);
        // A one-element array lets the lambda hand the message out, since it can only capture
        // effectively final locals.
        String[] shown = new String[1];
        waitUntil("a message", () -> (shown[0] = snackbar(activity)) != null);
        return shown[0];
    }
}
