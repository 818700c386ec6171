package org.cocos2dx.javascript.box.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.wdxk.stall.R;

public class DialogHelper {

    /**
     * Shows why a permission is needed, with a button to the app's page in the system settings,
     * where a permission denied for good can still be granted.
     */
    public static AlertDialog showPermissionTipsDialog(final Activity activity, String content) {
        // A null listener on Cancel only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(content)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // The settings page opens in a task of its own, apart from the app's.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
