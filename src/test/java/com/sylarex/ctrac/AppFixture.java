package com.sylarex.ctrac;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sylarex.ctrac.activity.LoginActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs once per JVM, the login URL points at it, and
 * helpers drive the app from its start (MainActivity → LoginActivity → MainActivity's daily download).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    public static final String USER = "sales1";
    public static final String PASSWORD = "sales1pass";

    protected static ReplacementServer server;
    protected Application app;
    protected SessionManager session;

    @Before
    public void pointAtServer() {
        if (server == null) server = ReplacementServer.start(0);
        server.setFailUploads(false);
        AppConfig.URL_LOGIN = server.loginUrl();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app as Android does; nobody being logged in, it goes to the login screen, where the user logs in. */
    protected LoginActivity fillLogin(String user, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in from the start and lets MainActivity run the day's download; returns the main screen. */
    protected MainActivity loginAndDownload() {
        LoginActivity login = fillLogin(USER, PASSWORD);
        waitFor(() -> session.isLoggedIn());
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> !session.getValue(SessionManager.KEY_MAINMENU, "").equals("")
                && !session.getValue(SessionManager.KEY_STORE_MENU, "").equals("")
                && !session.getValue(SessionManager.KEY_PRODUCTS, "").equals("")
                && !session.getWay().equals("-"));
        waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.recyclerView) != null);
        return main;
    }

    /** Clicks row {@code position} of a RecyclerView after laying it out. */
    public static void clickRow(Activity activity, int recyclerId, int position) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
