package tm.veriloft.ertir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tm.veriloft.ertir.server.StubServer;
import tm.veriloft.ertir.ui.activity.LauncherActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the server replacement on 127.0.0.1, then the app as its host runs it: the
 * real App from the manifest and LauncherActivity, following each activity that starts another to
 * the screen that shows. Each screen is saved as target/start/<n>-<Activity>.png and its texts are
 * printed. Not a test: run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        System.setProperty("ertir.server", server.rootUrl());

        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next;
        for (int screen = 1; (next = shadowOf(activity).getNextStartedActivity()) != null; screen++) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
            // An activity that finished at once (no session: it hands on to login) shows nothing.
            if (activity.isFinishing()) continue;
            View root = activity.getWindow().getDecorView();
            save(root, new File("target/start/" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName());
            for (String text : texts(root)) System.out.println("  " + text);
        }
        server.stop();
    }

    /** Lets network answers arrive for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void save(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    /** Every text that the view tree shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
