/*
 * Checks the flow for a device that still has the package com.app.agah installed. The splash
 * screen must send the user to DeleteOldPackageActivity, which starts a video and shows a dialog
 * whose positive button asks the system to uninstall that package. Once the package is gone, the
 * same button must relaunch the splash screen and finish the activity.
 */
package com.example.agahboors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.VideoView;

import com.example.agahboors.JobTestBase;
import com.example.agahboors.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

public class DeleteOldPackageJobTest extends JobTestBase {

    @Test
    public void oldPackagePlaysTheVideoOffersUninstallThenRelaunch() {
        // Registering this PackageInfo with the shadow package manager is what the splash screen
        // is expected to detect as the old package.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo old = new PackageInfo();
        old.packageName = "com.app.agah";
        packages.installPackage(old);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The start is waited for by hand instead of through follow(), because the activity's
        // controller is needed later to pause and resume it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(DeleteOldPackageActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<DeleteOldPackageActivity> controller =
                Robolectric.buildActivity(DeleteOldPackageActivity.class, next[0]).setup();
        DeleteOldPackageActivity activity = controller.get();
        settle();
        // settle() gives any further start time to appear, so a null here shows that only the
        // prompt was opened.
        assertNull("nothing but the prompt opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        // The video URI is checked by its numeric resource id. The later check resolves that same
        // id to confirm it still names the raw video.
        assertEquals("android.resource://com.example.agahboors/2131886082", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // getResourceName returns "package:type/name", so element 1 of the split is
        // "raw/delete_old_package_video".
        assertEquals("raw/delete_old_package_video", activity.getResources().getResourceName(2131886082).split(":")[1]);

        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // While the package is installed, the positive button sends ACTION_DELETE with a
        // "package:" URI for the old package.
        assertEquals("package:com.app.agah", uninstall.getDataString());

        packages.deletePackage("com.app.agah");
        // Deleting the package and then pausing and resuming stands for coming back from the
        // system uninstaller. After that, the latest dialog's positive button is expected to
        // relaunch rather than uninstall.
        controller.pause().resume();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // isFinishing shows the activity closes itself once it has started the splash screen
        // again.
        assertTrue(activity.isFinishing());
    }
}
