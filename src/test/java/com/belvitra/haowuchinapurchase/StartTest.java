package com.belvitra.haowuchinapurchase;

import com.belvitra.haowuchinapurchase.ui.StartActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void startWithNoUserEndsOnLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        follow(LoginActivity.class);
    }
}
