/*
 * Dialog click handler that finishes the given MainActivity and then ends the whole process with
 * System.exit(0), whatever button was pressed.
 */
package app.h5;

import android.content.DialogInterface;

import app.sdk.SdkManager;

import com.dorratia.h5.MainActivity;

/**
 * 点击确认退出游戏的回调
 *
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This call only makes sure the SdkManager singleton exists; nothing is invoked on it.
        SdkManager.getInstance();
        //退出游戏方法
        activity.finish();
        System.exit(0);
    }

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }
}
