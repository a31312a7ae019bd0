package com.sylarex.ctrac;

import com.sylarex.ctrac.activity.LoginActivity;
import com.sylarex.ctrac.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher activity sends a logged-out user to the login screen. */
public class StartTest extends AppFixture {

    @Test
    public void startGoesToLoginWhileNobodyIsLoggedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, LoginActivity.class);
    }
}
