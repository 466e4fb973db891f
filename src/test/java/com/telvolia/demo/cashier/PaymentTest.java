/*
 * Drives each payment method from a two-burger cart of 7.00 through the processing screen to
 * success or failure. The status comes from the activity-scoped SharedViewModel. Each method
 * depends on a different source: cash on the broker's cash drawer state, contactless on
 * Robolectric's NFC adapter in reader mode, and barcode on typed key events. The 90-second limit
 * and the result-screen countdown run on looper time, which wait advances. A failure shows as
 * FAILED status, a toast, a re-enabled confirm button and the processing screen staying in place.
 */
package com.telvolia.demo.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.telvolia.demo.cashier.utils.PaymentStatus;
import com.telvolia.demo.cashier.utils.SharedViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PaymentTest extends CashierTestCase {

    /** Two burgers in the cart, then the payment method screen and the given method's button. */
    private void payWith(int method) {
        launch();
        tap(1, R.id.increase, "3.50");
        tap(1, R.id.increase, "7.00");
        click(R.id.checkout);
        // A method of 0 stops on the method screen, for tests that check that screen itself.
        if (method != 0) {
            click(method);
        }
    }

    /**
     * Advances the paused main looper's clock, running the timers and delayed posts that fall due
     * in that many seconds; it does not wait for background threads.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private PaymentStatus status() {
        // A new provider on the same activity returns the existing SharedViewModel, so this reads
        // the status the fragments set.
        return new ViewModelProvider(activity).get(SharedViewModel.class).getPaymentStatus().getValue();
    }

    private void assertFailed(String toast) {
        idleUntil(() -> status() == PaymentStatus.FAILED);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.confirm_button).isEnabled());
        assertEquals(R.id.paymentProcessingFragment, destination());
    }

    @Test
    public void methodScreenShowsTotalAndGoesBack() {
        payWith(0);
        assertEquals("7.00", text(R.id.total_price));
        click(R.id.back);
        assertEquals(R.id.checkoutFragment, destination());
        click(R.id.checkout);
        click(R.id.payment_method_contactless);
        assertEquals(R.id.paymentProcessingFragment, destination());
        assertEquals(app.getString(R.string.contactless_message), text(R.id.payment_tips));
        ImageView picture = activity.findViewById(R.id.payment_animation);
        assertEquals(R.drawable.ic_tap_and_pay, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cashIsPaidWhenTheOpenedDrawerIsClosed() throws Exception {
        payWith(R.id.payment_method_cash);
        assertEquals(app.getString(R.string.cash_message), text(R.id.payment_tips));
        click(R.id.confirm_button);
        assertEquals(0, broker.getCashDrawerState(app.getPackageName(), ""));
        // After five seconds of looper time the app has seen the open drawer and shows its toast;
        // the status stays PROCESSING until the drawer is closed.
        wait(5);
        assertEquals("Cash drawer opened", ShadowToast.getTextOfLatestToast());
        assertEquals(PaymentStatus.PROCESSING, status());
        broker.closeCashDrawers();
        idleUntil(() -> destination() == R.id.paymentResultFragment);
        assertTrue(ShadowToast.showedToast("Payment successful"));
    }

    @Test
    public void cashFailsWhenTheDrawerIsNotOpenAfterFiveSeconds() {
        payWith(R.id.payment_method_cash);
        click(R.id.confirm_button);
        // Confirm disables itself while the payment runs; assertFailed later checks that it is
        // enabled again.
        assertFalse(activity.findViewById(R.id.confirm_button).isEnabled());
        // The drawer is closed straight away, so it is not open when the five-second check runs,
        // and the payment fails.
        broker.closeCashDrawers();
        wait(5);
        assertFailed("Open cash drawer failed");
    }

    @Test
    public void cashFailsOnceWhenTheDrawerCantBeRead() throws Exception {
        payWith(R.id.payment_method_cash);
        click(R.id.confirm_button);
        wait(5);
        // The sensor fails after the drawer has been seen open, so the listener thread's next read
        // fails.
        broker.failDrawerSensor(true);
        assertFailed("Failed to get state in listener thread");
        broker.failDrawerSensor(false);
        broker.closeCashDrawers();
        // After the sensor recovers and the drawer closes, a real 700 ms sleep gives any listener
        // still running time to act; the payment must stay FAILED on the processing screen, so the
        // failure is reported once and not overturned.
        Thread.sleep(700);
        idle();
        assertEquals(R.id.paymentProcessingFragment, destination());
        assertEquals(PaymentStatus.FAILED, status());
    }

    @Test
    public void contactlessIsPaidByATag() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        payWith(R.id.payment_method_contactless);
        // Reader mode is off on the method screen and turns on only at confirm.
        assertFalse(shadowOf(adapter).isInReaderMode());
        click(R.id.confirm_button);
        assertTrue(shadowOf(adapter).isInReaderMode());
        // The tag's contents are never asserted; its discovery alone moves the flow to the result
        // screen.
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x3F},
                new int[]{1}, new android.os.Bundle[]{new android.os.Bundle()}, 0));
        idleUntil(() -> destination() == R.id.paymentResultFragment);
    }

    @Test
    public void contactlessFailsWithoutNfc() {
        // Without NFC hardware the check at confirm fails at once.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        payWith(R.id.payment_method_contactless);
        click(R.id.confirm_button);
        assertFailed("Device does not support NFC");
    }

    @Test
    public void contactlessFailsWithNfcOff() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        payWith(R.id.payment_method_contactless);
        click(R.id.confirm_button);
        assertFailed("NFC is disabled in settings");
    }

    @Test
    public void barcodeIsPaidByAScanAfterConfirm() {
        payWith(R.id.payment_method_barcode);
        assertEquals(app.getString(R.string.barcode_message), text(R.id.payment_tips));
        // A scan before confirm is ignored: a second later the screen is still processing.
        type("PAY123");
        enter();
        wait(1);
        assertEquals(R.id.paymentProcessingFragment, destination());
        click(R.id.confirm_button);
        // After confirm the code is typed without Enter; a second of looper time is then enough
        // for it to be taken and the payment completed.
        type("PAY123");
        wait(1);
        idleUntil(() -> destination() == R.id.paymentResultFragment);
    }

    @Test
    public void paymentFailsWhenTheNinetySecondsRunOut() {
        payWith(R.id.payment_method_barcode);
        click(R.id.confirm_button);
        // Thirty seconds into the ninety-second limit the countdown reads 60 s; sixty more reach
        // zero and fail the payment.
        wait(30);
        assertEquals("60 s", text(R.id.countdown));
        wait(60);
        assertFailed("Payment failed");
        // A scan after the failure does not revive the payment.
        type("PAY123");
        enter();
        idle();
        assertEquals(R.id.paymentProcessingFragment, destination());
    }

    @Test
    public void resultScreenReturnsToAnEmptyCheckout() {
        payWith(R.id.payment_method_barcode);
        click(R.id.confirm_button);
        type("PAY123");
        enter();
        idleUntil(() -> destination() == R.id.paymentResultFragment);
        // Three seconds in, the result screen shows its countdown; after ten seconds in all it
        // returns to checkout and the cart is emptied.
        wait(3);
        assertTrue(text(R.id.result_countdown).startsWith("Redirecting to home in"));
        wait(7);
        idleUntil(() -> destination() == R.id.checkoutFragment);
        idleUntil(() -> text(R.id.total_price).equals("0.00"));
        assertEquals("0", ((android.widget.TextView) cell(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void returnToHomeLeavesAtOnce() {
        payWith(R.id.payment_method_barcode);
        click(R.id.confirm_button);
        type("PAY123");
        enter();
        idleUntil(() -> destination() == R.id.paymentResultFragment);
        click(R.id.return_to_home);
        // return_to_home navigates at once, without the countdown; the cart reset follows off the
        // main thread, hence the wait on the total.
        assertEquals(R.id.checkoutFragment, destination());
        idleUntil(() -> text(R.id.total_price).equals("0.00"));
    }
}
