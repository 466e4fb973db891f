/*
 * Checks the checkout screen: the product grid built from the initial product list, plus and minus
 * taps that change a cell's quantity, the receipt lines and the total, clearing the cart, the rule
 * that checkout needs at least one item, and adding products by scanned codes typed as key events.
 * Each test launches MainActivity first and waits on total_price, because totals are computed off
 * the main thread.
 */
package com.telvolia.demo.cashier;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


public class CheckoutFragmentTest extends CashierTestCase {
    /**
     * The scan test shows that this code adds the product in cell 1, the Burger.
     */
    private static final String BURGER = "E28011700000020A1B2C3D02";

    @Before
    public void start() {
        launch();
    }

    private RecyclerView receipt() {
        return activity.findViewById(R.id.receiptRecycleview);
    }

    @Test
    public void gridShowsEveryProductOfInitialJson() {
        RecyclerView grid = activity.findViewById(R.id.cartRecycleView);
        assertEquals(6, grid.getAdapter().getItemCount());
        TextView name = cell(1).findViewById(R.id.name);
        assertEquals("Burger", name.getText().toString());
        assertEquals("3.50", ((TextView) cell(1).findViewById(R.id.price)).getText().toString());
        assertEquals("0", ((TextView) cell(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void plusAndMinusChangeQuantityReceiptAndTotal() {
        // Two burgers at 3.50 give 7.00; one tap on product 5 adds 1.25 for 8.25; minus on product
        // 3 at quantity zero changes nothing, so the receipt holds two lines.
        tap(1, R.id.increase, "3.50");
        tap(1, R.id.increase, "7.00");
        tap(5, R.id.increase, "8.25");
        tap(3, R.id.reduce, "8.25");
        assertEquals(2, receipt().getAdapter().getItemCount());
        assertEquals("2", ((TextView) cell(1).findViewById(R.id.quantity)).getText().toString());
        assertEquals("0", ((TextView) cell(3).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void clearResetsQuantitiesReceiptAndTotal() {
        // Product 0 costs 8.90, so a single tap gives that total.
        tap(0, R.id.increase, "8.90");
        click(R.id.clear_cart);
        idleUntil(() -> text(R.id.total_price).equals("0.00"));
        assertEquals(0, receipt().getAdapter().getItemCount());
        assertEquals("0", ((TextView) cell(0).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void checkoutNeedsAnItem() {
        click(R.id.checkout);
        // With an empty cart the toast appears and navigation stays on checkout.
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.checkoutFragment, destination());

        tap(1, R.id.increase, "3.50");
        click(R.id.checkout);
        assertEquals(R.id.paymentMethodFragment, destination());
    }

    @Test
    public void scannedCodeAddsItsProduct() {
        type(BURGER);
        enter();
        idleUntil(() -> text(R.id.total_price).equals("3.50"));
        // A second scan without Enter leaves the total at 3.50 until 500 ms of looper time have
        // passed; then the code is taken and the total reaches 7.00.
        type(BURGER);
        idleUntil(() -> text(R.id.total_price).equals("3.50"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> text(R.id.total_price).equals("7.00"));
        assertEquals("2", ((TextView) cell(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void unknownCodeIsReported() {
        type("X1");
        enter();
        idleUntil(() -> "Cannot find product: X1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00", text(R.id.total_price));
    }
}
