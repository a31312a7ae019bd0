package com.sylarex.ctrac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: runs the replacement server, points the login URL at it, launches the launcher activity
 * (MainActivity) under Robolectric as Android would, follows the screens it opens, prints which screen it reached and
 * saves a PNG of it as target/screen.png. With -Dctrac.user=... -Dctrac.password=... it also logs in and shows the
 * main menu after the day's download.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        AppConfig.URL_LOGIN = server.loginUrl();
        System.out.println("Replacement server: " + server.mainUrl());

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = follow(screen);

        String user = System.getProperty("ctrac.user");
        if (user != null) {
            ((EditText) screen.findViewById(R.id.edtUsername)).setText(user);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(System.getProperty("ctrac.password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            Activity login = screen;
            AppFixture.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
            screen = follow(screen);
            SessionManager session = new SessionManager(screen);
            AppFixture.waitFor(() -> !session.getValue(SessionManager.KEY_MAINMENU, "").equals(""));
            screen = follow(screen);
        }

        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
        server.stop();
    }

    /** Follows each activity that the current one starts, as Android would show it. */
    private static Activity follow(Activity screen) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        return screen;
    }
}
