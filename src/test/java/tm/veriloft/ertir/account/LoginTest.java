/*
 * Signs in through the login form and checks where each outcome leads. The right password finishes
 * the screen with an intent for the main activity, whose drawer header then shows the account's
 * level, ball and username. An empty username sets an error on its wrapper and starts nothing. A
 * wrong password shows the invalid message in a snackbar.
 */
package tm.veriloft.ertir.account;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTest {

    @Test
    public void goodPasswordOpensMainWithTheSyncedProfileInTheDrawer() {
        User user = account("login");
        LoginActivity login = start(LoginActivity.class);
        submit(login, user.getUsername(), password(user.getUsername()));
        waitUntil("the main screen", login::isFinishing);

        // The intent that the login screen started is fed into a new MainActivity, as the system
        // would deliver it.
        Intent intent = started(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, intent);
        TextView level = main.findViewById(R.id.level);
        // The header reads "level (ball)", so level 3 with ball 120 reads "3 (120)"; the test
        // waits because the profile comes from the server.
        waitUntil("the profile in the drawer header", () -> level.getText().toString().equals(user.getLevel() + " (" + user.getBall() + ")"));
        assertEquals(user.getUsername(), ((TextView) main.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() {
        User user = account("wrong");
        LoginActivity login = start(LoginActivity.class);
        submit(login, "", "secret");
        assertEquals(login.getString(R.string.login_username_empty), ((TextInputLayout) login.findViewById(R.id.usernameWrapper)).getError());
        assertNull(started(login));

        // The "not-" prefix keeps the user real while making the password certainly wrong.
        submit(login, user.getUsername(), "not-" + password(user.getUsername()));
        waitUntil("the invalid message", () -> login.getString(R.string.login_invalid).equals(snackbar(login)));
    }

    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
    }
}
