/*
 * Checks that an invite link, opened as a view intent, resolves to the splash screen and passes
 * through to the main screen, where the member accepts a dialog. The test then expects the
 * IS_INVITED preference to become 1, a success toast, and the stub server's record of who invited
 * the member, read while holding the server state's lock.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.utils.G;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InviteLinkJobTest extends JobTestBase {

    @Test
    public void inviteLinkOpensSplashAndMainLinksTheMemberToTheInviter() {
        storeSignIn("09125555555", "1234");
        // Turning off is_first_run keeps the first-run tour, which MainActivityJobTest exercises,
        // out of this test.
        G.editor.putBoolean("is_first_run", false).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.loyalty.example/invite.php?code=Ali12345"));
        // Resolving the link through the package manager, before any activity is built, proves the
        // app's intent filters route it to the splash screen.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);

        Robolectric.buildActivity(SplashActivity.class, link).setup();
        follow(MainActivity.class);
        AlertDialog ask = lastDialog();
        assertTrue(ask.isShowing());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        waitFor(() -> G.preferences.getInt("IS_INVITED", 0) == 1);
        assertEquals("کد معرف با موفقیت ثبت شد", lastToast());
        // Member records sit in shared stub-server state, so they are read only while holding its
        // lock.
        synchronized (state()) {
            assertEquals("09121111111", state().members.get("09125555555").invited_by);
        }
    }
}
