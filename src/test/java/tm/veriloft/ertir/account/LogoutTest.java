/*
 * Checks the two ways a session ends: the drawer's logout item and a token that the server
 * rejects. Both must finish the main screen in favour of the login screen and clear the token
 * stored in Hoard. Only the rejected token makes the login screen show the token error, which it
 * gets through the intent the main screen started.
 */
package tm.veriloft.ertir.account;

import android.support.design.widget.NavigationView;

import org.junit.Test;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LogoutTest extends AppTest {

    @Test
    public void drawerLogoutEndsTheSessionAndShowsLogin() {
        User user = signIn("logout");
        MainActivity main = start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.logout, 0);
        waitUntil("the login screen", main::isFinishing);

        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertNull(Hoard.getUserToken());
        // The old token must also be dead on the server, which answers with the error
        // "tokenError".
        assertEquals("tokenError", call(ApiService.getClientJackson().getUser(user.getToken())).getError());
        LoginActivity login = start(LoginActivity.class);
        // Idling lets posted work run before the snackbar is read; after a plain logout none may
        // be shown.
        idleFor(0);
        assertNull(snackbar(login));
    }

    @Test
    public void aTokenErrorLogsOutAndLoginShowsWhy() {
        signIn("expired");
        Hoard.setUserToken("expired-token");
        MainActivity main = start(MainActivity.class);
        waitUntil("the login screen", main::isFinishing);

        assertNull(Hoard.getUserToken());
        // Starting login with the intent from the main screen carries the reason the session
        // ended.
        LoginActivity login = start(LoginActivity.class, started(main));
        idleFor(0);
        assertEquals(login.getString(R.string.error_token), snackbar(login));
    }
}
