/*
 * Plays a looping video and keeps a non-cancelable dialog in front until a package with a fixed
 * name is no longer found by the package manager. The dialog's buttons open the system uninstall
 * screen for that package, close the activity, or swap in a help dialog that reopens it. Each
 * return to the foreground runs onResume, which reshows the dialog while the package remains. Once
 * the package is absent, onResume shows a confirmation whose button relaunches the app's own
 * launch activity.
 */
package com.example.agahboors.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.agahboors.R;

public class DeleteOldPackageActivity extends AppCompatActivity {

    VideoView myVideo;
    AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_old_package);

        myVideo = findViewById(R.id.video_view);

        // An android.resource URI built from the package name and a raw resource id lets VideoView
        // play the bundled video.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.delete_old_package_video);
        myVideo.setVideoURI(uri);
        myVideo.start();
        myVideo.requestFocus();

        // Looping is set on the MediaPlayer, which VideoView hands over only once it is prepared.
        myVideo.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));

        showDialog();
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, and
     * the catch turns that into false.
     */
    boolean checkOldAgahPackage() {

        boolean installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.app.agah", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    void deleteOldPackageIfExists() {
    }

    /**
     * Builds a fresh dialog on each call and stores it in the field, so onResume's isShowing check
     * always looks at the latest one.
     */
    void showDialog() {

        dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setTitle(Html.fromHtml("</b>توجه<b>"));
        dialog.setMessage(Html.fromHtml("<b>نسخه دیگری از برنامه بر روی دستگاه نصب می باشد</b>" +
                "<br><br>لطفا جهت جلوگیری از اختلال برنامه ها نسخه قدیمی برنامه را حذف نمایید<br>" +
                "<br>نکته: تمامی تراکنش ها و حساب کاربری شما به صورت خودکار به نسخه جدید برنامه منتقل خواهد شد "));
        // Back presses and outside touches cannot dismiss it, so leaving requires one of the three
        // buttons.
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.app.agah"));
                startActivity(intent);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "راهنما", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showHelpDialog();
            }
        });

        // Dialog buttons exist only once the dialog is shown, so their colors are set from the
        // show listener rather than right after setButton.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(255, 0, 0));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 0, 255));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.rgb(0, 0, 255));
            }
        });

        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        myVideo.start();

        // if old package is still exists and dialog not showing
        // prompt the check dialog again

        if (checkOldAgahPackage() && !dialog.isShowing()) {
            // Tapping a dialog button dismisses it, so when the uninstall screen closes with the
            // package still present the dialog is absent and is rebuilt here.
            showDialog();
        } else if (!checkOldAgahPackage()) {

            // exit the activity and restart the app's launch activity

            new AlertDialog.Builder(this)
                    .setTitle("بروز رسانی با موفقیت انجام شد")
                    .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The app's own launch intent with CLEAR_TOP and NEW_TASK starts the
                            // normal entry screen, and finish then drops this activity.
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * The neutral button has already dismissed the main dialog, so this dialog's button calls
     * showDialog to bring it back.
     */
    void showHelpDialog() {

        new AlertDialog.Builder(this)
                .setTitle("راهنما")
                .setMessage("پس از  تایید در صفحه جدید گزینه uninstall یا حذف را انتخاب نمایید ")
                .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDialog();
                    }
                })
                .show();
    }

}
