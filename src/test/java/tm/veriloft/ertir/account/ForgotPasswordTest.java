/*
 * Drives the forgot-password screen through its username field and submit button, and checks both
 * outcomes against the live API. For a known user the password changes and the new one logs in. An
 * unknown name gets the not-found snackbar, and a short padded name gets the hint toast. Each test
 * starts a fresh activity and types through the private send helper.
 */
package tm.veriloft.ertir.account;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.ForgotPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void aNewPasswordIsMailedAndTheMessageShown() throws Exception {
        String username = account("forgot").getUsername();
        String old = password(username);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        send(forgot, username);
        // The toast and the stored password are read only once the activity is finishing, after
        // the request has been answered.
        waitUntil("the message", forgot::isFinishing);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("***@mail.test"));
        String renewed = password(username);
        // The new password must differ from the old one and must also be accepted by a direct
        // login call, so a password that changed but can't log in still fails.
        assertTrue(!renewed.equals(old) && ApiService.getClientJackson().login(username, renewed).execute().body().isOkay());
    }

    @Test
    public void anUnknownUserGetsItsError() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        send(forgot, "nobody-here");
        waitUntil("the not-found error", () -> forgot.getString(R.string.forgot_error_notFound).equals(snackbar(forgot)));
        // The hint toast is asserted at once, with no wait, so this refusal must happen on the
        // click itself; the spaces around "ab" are sent as they are.
        send(forgot, " ab ");
        assertEquals(forgot.getString(R.string.forgot_username_hint), ShadowToast.getTextOfLatestToast());
    }

    private static void send(ForgotPasswordActivity forgot, String login) {
        ((EditText) forgot.findViewById(R.id.username)).setText(login);
        forgot.findViewById(R.id.submit).performClick();
    }
}
