/*
 * Checks two helpers. PermissionDialogUtils shows an alert with a fixed title, the given message
 * and two buttons, settings and cancel, that each run their own callback and close the dialog.
 * SystemPropertiesProxy reads and writes properties, and its typed getters fall back to the given
 * default when a key is missing or, as getInt shows, when its value is not a number.
 */
package com.telvolia.demo.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telvolia.demo.cashier.utils.PermissionDialogUtils;
import com.telvolia.demo.cashier.utils.SystemPropertiesProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class UtilsTest extends CashierTestCase {

    @Test
    public void permissionDialogRunsTheChosenCallback() {
        launch();
        List<String> ran = new ArrayList<>();
        // The same dialog is shown once for each button, so the final list proves that each button
        // ran only its own callback, in order.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            PermissionDialogUtils.showPermissionSettingDialog(activity, "USB access is needed",
                    () -> ran.add("settings"), () -> ran.add("cancel"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Permission required",
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals("USB access is needed",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "Go to settings" : "Cancel",
                    dialog.getButton(button).getText().toString());
            dialog.getButton(button).performClick();
            // idle lets the click's handling finish before the check that the dialog has closed.
            idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("settings", "cancel"), ran);
    }

    @Test
    public void systemPropertiesAreReadAndWrittenWithDefaults() {
        SystemPropertiesProxy.set(app, "persist.cashier.drawer", "2");
        SystemPropertiesProxy.set(app, "persist.cashier.name", "front");
        assertEquals("2", SystemPropertiesProxy.get(app, "persist.cashier.drawer"));
        assertEquals(2, (int) SystemPropertiesProxy.getInt(app, "persist.cashier.drawer", 0));
        assertEquals(2L, (long) SystemPropertiesProxy.getLong(app, "persist.cashier.drawer", 0));
        // "front" is not a number, so getInt returns the default 9.
        assertEquals(9, (int) SystemPropertiesProxy.getInt(app, "persist.cashier.name", 9));
        assertTrue(SystemPropertiesProxy.getBoolean(app, "persist.cashier.none", true));
        assertEquals("def", SystemPropertiesProxy.get(app, "persist.cashier.none", "def"));
        // A null key is accepted without throwing, and an unset key still reads back as an empty
        // string through the one-argument get.
        SystemPropertiesProxy.set(app, null, "x");
        assertEquals("", SystemPropertiesProxy.get(app, "persist.cashier.none"));
    }
}
