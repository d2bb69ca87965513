package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashJobTest extends JobTestBase {

    @Test
    public void storedSignInOpensMainWithTheMembersData() {
        MainActivity main = openSignedIn("09121111111");
        assertEquals(50000000L, G.preferences.getLong("USER_WALLET", 0));
        assertEquals("Ali12345", G.preferences.getString("USER_INVITE_CODE", ""));
    }

    @Test
    public void nothingStoredOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
    }
}
