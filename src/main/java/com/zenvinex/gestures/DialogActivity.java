/*
 * Shows one alert dialog picked by the integer "task" extra and finishes the activity when that
 * dialog is dismissed, so the activity lasts only as long as its dialog. Task 0 sends the user to
 * this package's write-settings page. Task 1 names a saved screenshot file and hands it to
 * ScreenshotManager to share or open. Any other value, including a missing extra read as -1,
 * finishes at once without a dialog.
 */
package com.zenvinex.gestures;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;

import navigation.gestures.swipe.buttons.control.R;

import screenshot.ScreenshotManager;

/**
 * A dialog over whatever is on screen, for the Cover service and the actions. The "task" extra
 * picks it: 0 asks for write-settings access, 1 offers a saved screenshot (the File in "data").
 * The activity closes with its dialog.
 */
public class DialogActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int task = getIntent().getIntExtra("task", -1);
        if (task == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_need_write_settings)
                    .setPositiveButton(R.string.label_positive_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI opens the write-settings page of this app alone
                            // rather than a list of all apps.
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName())));
                        }
                    })
                    .setNegativeButton(R.string.label_negative, null)
                    .setOnDismissListener(this)
                    .show();
        } else if (task == 1) {
            // The extra must hold a File put in as a Serializable. Its name becomes the message,
            // and both buttons below use the same file.
            final File file = (File) getIntent().getSerializableExtra("data");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_screenshot_saved)
                    .setMessage(file.getName())
                    .setPositiveButton(R.string.label_share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_SEND offers the screenshot to other apps, while the Open
                            // button below passes ACTION_VIEW to show it.
                            ScreenshotManager.shareScreenshot(DialogActivity.this, file, Intent.ACTION_SEND);
                        }
                    })
                    .setNeutralButton(R.string.label_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScreenshotManager.shareScreenshot(DialogActivity.this, file, Intent.ACTION_VIEW);
                        }
                    })
                    .setNegativeButton(R.string.label_close, null)
                    .setOnDismissListener(this)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ending here keeps the activity from outliving its dialog for either task.
        finish();
    }
}
