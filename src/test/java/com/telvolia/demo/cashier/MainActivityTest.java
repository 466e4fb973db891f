/*
 * Checks the activity shell: the start screen and drawer navigation, with the toolbar showing the
 * device serial as title and the screen name as subtitle. It also covers back handling and the
 * customer dialog that appears when a second display exists. That dialog mirrors the main screen's
 * receipt, total and toolbar subtitle, keeps the order when the activity is recreated, and shows
 * its NFC area only while a contactless payment waits for a tag.
 */
package com.telvolia.demo.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNfcAdapter;

public class MainActivityTest extends CashierTestCase {

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void startsWithTheRealAppOnTheCheckoutScreen() {
        launch();
        // The Application is the app's own App class, so App's startup code has run before the
        // activity.
        assertTrue(app instanceof App);
        assertEquals(R.id.checkoutFragment, destination());
        assertEquals("TV-POS-0001", toolbar().getTitle().toString());
        assertEquals("Checkout", toolbar().getSubtitle().toString());
    }

    @Test
    public void drawerOpensEachScreenWithItsNameAndTheSerial() {
        launch();
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        int[] items = {R.id.settingFragment, R.id.aboutFragment, R.id.checkoutFragment};
        String[] names = {"Settings", "About", "Checkout"};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction takes the same path as tapping the drawer item; idle lets
            // the navigation finish.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            idle();
            assertEquals(items[i], destination());
            assertEquals(names[i], toolbar().getSubtitle().toString());
            assertEquals("TV-POS-0001", toolbar().getTitle().toString());
        }
    }

    @Test
    public void backReturnsToTheCheckoutThenLeaves() {
        launch();
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.settingFragment, 0);
        idle();
        // The first back goes from Settings to Checkout; a second back at the start screen
        // finishes the activity.
        back();
        assertEquals(R.id.checkoutFragment, destination());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void customerDisplayKeepsTheOrderWhenTheActivityIsRecreated() {
        // The second display is added before launch, so it is already there when the activity
        // starts and shows the customer dialog.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        launch();
        tap(2, R.id.increase, "6.75");
        click(R.id.checkout);
        // Recreating rebuilds the activity and its dialog; the new dialog still holds the one line
        // and 6.75, so the order outlives the activity instance.
        activity.recreate();
        idle();
        Dialog customer = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) customer.findViewById(R.id.recycleview)).getAdapter().getItemCount());
        assertEquals("6.75", ((TextView) customer.findViewById(R.id.total_price)).getText().toString());
    }

    @Test
    public void customerDisplayMirrorsReceiptTitleAndNfcArea() {
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        // NFC needs three conditions before launch: hardware present, the system feature declared
        // and the adapter enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        launch();
        Dialog customer = ShadowDialog.getLatestDialog();
        Toolbar title = customer.findViewById(R.id.presentation_toolbar);
        assertEquals("TV-POS-0001", title.getTitle().toString());
        assertEquals("Checkout", title.getSubtitle().toString());

        tap(2, R.id.increase, "6.75");
        RecyclerView lines = customer.findViewById(R.id.recycleview);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("6.75", ((TextView) customer.findViewById(R.id.total_price)).getText().toString());

        click(R.id.checkout);
        assertEquals("Choose the payment method", title.getSubtitle().toString());
        View nfc = customer.findViewById(R.id.nfc_sensing_view);
        // Cash followed by confirm leaves the NFC area hidden; back then returns to the method
        // list.
        click(R.id.payment_method_cash);
        click(R.id.confirm_button);
        assertEquals(View.GONE, nfc.getVisibility());
        click(R.id.back);
        click(R.id.payment_method_contactless);
        assertEquals(View.GONE, nfc.getVisibility());
        click(R.id.confirm_button);
        // Only a confirmed contactless payment shows the area, and a discovered tag that completes
        // the payment hides it again.
        assertEquals(View.VISIBLE, nfc.getVisibility());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        idleUntil(() -> destination() == R.id.paymentResultFragment);
        assertEquals(View.GONE, nfc.getVisibility());
    }
}
