package tm.veriloft.ertir;

import android.content.Intent;

import org.junit.Test;

import tm.veriloft.ertir.ui.activity.LauncherActivity;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTest {

    @Test
    public void newUserReachesLogin() {
        Intent main = started(start(LauncherActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent login = started(start(MainActivity.class, main));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
