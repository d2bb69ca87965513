/*
 * Tests the splash screen's start-up decisions. With a stored sign-in, it fetches settings, shows
 * the support text and opens main with the member's data. With nothing stored, or a refused
 * sign-in, it opens login. A newer version on the server leads to a download offer and nothing
 * further. Settings missing the version, or no active network, show a retry button that leads on
 * once the cause is removed.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SplashJobTest extends JobTestBase {

    /**
     * The support text expected from the stub server's settings, both on screen and stored under
     * SUPPORT_TEXT.
     */
    private static final String SUPPORT = "پشتیبانی: ۰۹۱۲۰۰۰۰۰۰۰ (واتساپ) - شنبه تا پنجشنبه ۹ تا ۱۷";

    @Test
    public void storedSignInShowsSupportTextThenOpensMainWithTheMembersData() {
        storeSignIn("09121111111", "1234");
        G.editor.putBoolean("is_first_run", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View support = splash.findViewById(R.id.splash_txt_support_text);
        waitFor(() -> text(support).equals(SUPPORT));
        assertEquals(SUPPORT, G.preferences.getString("SUPPORT_TEXT", ""));

        follow(MainActivity.class);
        // No captured log message may contain either of these two values.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("0012345678") || line.msg.contains("6037991234567890"));
        }
        assertEquals(50000000L, G.preferences.getLong("USER_WALLET", 0));
        assertEquals("Ali12345", G.preferences.getString("USER_INVITE_CODE", ""));
        assertEquals(1, G.preferences.getInt("USER_STATUS", 0));
    }

    @Test
    public void nothingStoredOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void refusedSignInOpensLoginWithTheServersMessageAndForgetsIt() {
        // A wrong stored password: login shows the server's refusal, and USER_PASS then reads back
        // as the "NULL" default.
        storeSignIn("09121111111", "9999");
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
        assertEquals("رمز عبور اشتباه است، لطفا دوباره لاگین کنید", lastToast());
        assertEquals("NULL", G.preferences.getString("USER_PASS", "NULL"));
    }

    @Test
    public void newerVersionOffersTheUpdateInsteadOfSigningIn() {
        synchronized (state()) {
            // The test expects the app to treat this version code as newer than its own.
            state().settings.put("update_version_code", "27");
        }
        storeSignIn("09121111111", "1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The settings fetch counts as done once the key appears; the update dialog is then
        // accepted.
        waitFor(() -> G.setting.containsKey("update_version_code"));
        confirmDialog();

        Intent browse = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://app.loyalty.example/download/app.apk", browse.getDataString());
        assertTrue(splash.isFinishing());
        settle();
        // Nothing else is started after the browser intent, so no sign-in took place and the
        // wallet stays at the 0 default.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0L, G.preferences.getLong("USER_WALLET", 0));
    }

    @Test
    public void settingsWithoutTheVersionShowRetry() {
        String version;
        synchronized (state()) {
            // The removed value is kept so it can be put back before retry.
            version = state().settings.remove("update_version_code");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.splash_btn_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        synchronized (state()) {
            state().settings.put("update_version_code", version);
        }
        // With the version restored, retry repeats start-up and, with nothing stored, reaches
        // login.
        click(retry);
        follow(LoginActivity.class);
    }

    @Test
    public void withoutNetworkShowsRetryWhichWorksOnceTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network stands for no connection.
        network.setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.splash_btn_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_txt_info).getVisibility());
        // Without a network, no settings were fetched.
        assertFalse(G.setting.containsKey("support_text"));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(retry);
        // Retry hides itself as soon as it is tapped, before the new attempt finishes.
        assertEquals(View.GONE, retry.getVisibility());
        follow(LoginActivity.class);
    }
}
