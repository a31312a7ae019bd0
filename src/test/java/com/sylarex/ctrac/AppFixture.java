package com.sylarex.ctrac;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sylarex.ctrac.activity.LoginActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.activity.StoresActivity;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
        // As on a device, a spinner reports a selection made in onCreate after onCreate, not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (server == null) server = ReplacementServer.start(0);
        server.setFailUploads(false);
        AppConfig.URL_LOGIN = server.loginUrl();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its paths per authority for the life of the JVM, while each test gets a new external
        // storage folder.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        session = new SessionManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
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
        return loginAndDownload(USER, PASSWORD);
    }

    protected MainActivity loginAndDownload(String user, String password) {
        LoginActivity login = fillLogin(user, password);
        waitFor(() -> session.isLoggedIn());
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> !session.getValue(SessionManager.KEY_MAINMENU, "").equals("")
                && !session.getValue(SessionManager.KEY_STORE_MENU, "").equals("")
                && !session.getValue(SessionManager.KEY_PRODUCTS, "").equals("")
                && !session.getWay().equals("-"));
        // Every download it chains (lucky draws and menus again after the products) is over: no late progress dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return main;
    }

    /** The row of a RecyclerView (laid out tall enough to bind every row) whose TextView {@code textId} shows {@code text}. */
    public static View row(View root, int recyclerId, int textId, String text) {
        RecyclerView list = root.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && label.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    public static View row(Activity activity, int recyclerId, int textId, String text) {
        return row(activity.getWindow().getDecorView(), recyclerId, textId, text);
    }

    /** Clicks the given button of the dialog shown last, then lets the main looper run. */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Integer> ids(List<Stores> stores) {
        List<Integer> ids = new ArrayList<>();
        for (Stores store : stores) ids.add(store.getStoreId());
        return ids;
    }

    /** Taps entry {@code which} of the list dialog shown last. */
    public static void chooseListItem(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the screen that started it. */
    public static void giveBack(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Taps the main-menu tile with the given name and returns the screen it opens. */
    protected static <T extends Activity> T openTile(Activity from, String name, Class<T> screen) {
        row(from, R.id.recyclerView, R.id.txtName, name).performClick();
        return next(from, screen);
    }

    /** From the main screen: the Stores tile, then Start Work confirmed. */
    protected StoresActivity startWork(MainActivity main) {
        StoresActivity stores = openTile(main, "Stores", StoresActivity.class);
        shadowOf(stores).clickMenuItem(R.id.action_start_work);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return stores;
    }

    /** From the stores list: opens the store whose row shows the given (Myanmar) name and checks in. */
    protected StoreActivity checkIn(StoresActivity stores, String storeName) {
        row(stores, R.id.recyclerView, R.id.txtTitle, storeName).performClick();
        StoreActivity store = next(stores, StoreActivity.class);
        row(store, R.id.recyclerView, R.id.txtName, "Check In").performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return store;
    }
}
