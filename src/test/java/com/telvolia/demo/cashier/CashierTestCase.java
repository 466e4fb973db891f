/*
 * Base for the cashier UI tests. Before each test it takes the application, binds a BrokerStandIn
 * through CashierHost and empties the list from PrinterUtils.getPrinters, so printers from an
 * earlier test don't count. Tests then call launch to build MainActivity at a 1024x640 landscape
 * size. The helpers drive the activity from the main thread: clicks and key events are dispatched
 * directly, idle runs the work queued on the main looper, and idleUntil polls for results that
 * background threads post.
 */
package com.telvolia.demo.cashier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.telvolia.demo.cashier.host.CashierHost;
import com.telvolia.demo.cashier.host.UsbPrinterStandIn;
import com.telvolia.demo.cashier.utils.PrinterUtils;
import com.telvolia.posio.broker.BrokerStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * The app as the start joins it: broker stand-in bound, then MainActivity created by launch().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land", shadows = UsbPrinterStandIn.class)
public abstract class CashierTestCase {
    protected Application app;
    protected BrokerStandIn broker;
    protected MainActivity activity;

    @Before
    public void bindBroker() {
        app = RuntimeEnvironment.getApplication();
        broker = CashierHost.bindBroker(app);
        PrinterUtils.getPrinters().clear();
    }

    protected void launch() {
        // setup takes the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; background work goes on meanwhile. */
    protected static void idleUntil(BooleanSupplier condition) {
        // A real-time deadline of ten seconds, so a condition that never holds fails the test
        // instead of looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass drains the main looper, then sleeps 5 ms so that background threads can
            // post their results before the next check.
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes an AssertionError, so the test fails instead of polling
                // on with the interrupt lost.
                throw new AssertionError(e);
            }
        }
    }

    protected int destination() {
        // Returns the id of the destination shown in fragmentContainer; tests compare it with the
        // R.id destination ids.
        return Navigation.findNavController(activity, R.id.fragmentContainer).getCurrentDestination().getId();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types as a scanner does, without Enter. */
    protected void type(String code) {
        // getEvents turns each character into its key down and key up events, adding meta-key
        // events where a character needs them; nothing is idled here, so callers decide when the
        // queued work runs.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
    }

    protected void enter() {
        // Both the down and the up event are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Taps − or + of the n-th product, then waits for the total; each tap sums on a thread of its
     * own, so a cashier's next tap comes after the last one's total.
     */
    protected void tap(int product, int button, String total) {
        cell(product).findViewById(button).performClick();
        // For example, tap(1, R.id.increase, "3.50") returns only once total_price reads 3.50, so
        // no test races the background sum.
        idleUntil(() -> text(R.id.total_price).equals(total));
    }

    /** The n-th cart cell of the product grid. */
    protected View cell(int n) {
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so n must
        // be a cell visible in the 1024x640 layout.
        return ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.cartRecycleView))
                .findViewHolderForAdapterPosition(n).itemView;
    }
}
