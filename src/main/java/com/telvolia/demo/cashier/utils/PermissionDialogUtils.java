/*
 * Shows a dialog asking the user to open settings for a permission and runs the caller's Runnable
 * for whichever button is pressed.
 */
package com.telvolia.demo.cashier.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.telvolia.demo.cashier.R;

public class PermissionDialogUtils {

    /**
     * 彈出權限設定提示 Dialog。
     *
     * @param context   Context（Activity）
     * @param message   顯示給使用者的提示訊息
     * @param onSettings 使用者選「前往設定」後執行
     * @param onCancel  使用者選「取消」後執行
     */
    public static void showPermissionSettingDialog(Context context,
                                                   String message,
                                                   Runnable onSettings,
                                                   Runnable onCancel) {
        // Back and outside taps cannot dismiss this dialog, so it closes only through one of the
        // two buttons. A null Runnable just closes it with no further action.
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_permiss)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_go_settings, (d, w) -> {
                    if (onSettings != null) {
                        onSettings.run();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (d, w) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
