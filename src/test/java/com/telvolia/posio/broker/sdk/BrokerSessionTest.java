/*
 * Checks the broker client against the BrokerStandIn that CashierHost binds for the application.
 * The first test connects through PosIoBrokerClient with a direct executor and keeps the
 * BrokerSession from onConnected. It then checks that consent, light-bar and LED colours, serials
 * and serial-port calls reach the broker and return its answers. The second goes through the
 * BrokerHelper singleton, then fires the service connection's disconnect and binding-died
 * callbacks by hand, checking the events reported and that device calls throw once the broker is
 * gone.
 */
package com.telvolia.posio.broker.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.telvolia.demo.cashier.host.CashierHost;
import com.telvolia.demo.cashier.utils.BrokerHelper;
import com.telvolia.posio.broker.BrokerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokerSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound in a field initializer, so the broker is in place before any test body connects.
     */
    private final BrokerStandIn broker = CashierHost.bindBroker(app);
    private final List<String> events = new ArrayList<>();
    private BrokerSession session;

    /**
     * Only onConnected matters: it keeps the session the test uses, and the other callbacks do
     * nothing.
     */
    private final PosIoBrokerClient.ConnectCallback callback = new PosIoBrokerClient.ConnectCallback() {
        @Override
        public void onConnected(BrokerSession s) {
            session = s;
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectionError(String message) {
        }
    };

    @Test
    public void callsPassThroughToTheBrokerAndBack() throws Exception {
        // Runnable::run runs callbacks on the calling thread; the idle then delivers the bind, so
        // onConnected has fired before session is used.
        PosIoBrokerClient.connect(app, Runnable::run, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(session.hasConsent("drawer"));
        session.requestConsent(new String[]{"drawer", "led"}, 0);
        assertTrue(session.hasConsent("led"));
        // Consent is kept per package, so granting it to this app gives nothing to other.app.
        assertFalse(broker.hasConsent("other.app", "led"));
        session.setLightBarRgb("", 255, 128, 0);
        session.setUsbLedRgb("", 0, 0, 255);
        // The broker holds the colours exactly as sent, as RGB triples.
        assertArrayEquals(new int[]{255, 128, 0}, broker.lightBar());
        assertArrayEquals(new int[]{0, 0, 255}, broker.usbLed());
        assertEquals("TV-POS-0001", session.getDeviceSerial(""));
        assertEquals("CASHIER-01", session.getCustomSerial(""));

        assertArrayEquals(new String[]{"ttyS0", "ttyS1"}, session.getAvailableTtyPorts(""));
        long handle = session.ttyOpen("ttyS0", "115200,8,N,1", 100);
        assertEquals(3, session.ttyWrite("ttyS0", handle, new byte[]{1, 2, 3}, 100));
        // A read returns at most the count asked for: 2 of the 3 bytes written, then the last 1
        // even though 10 are asked for.
        assertArrayEquals(new byte[]{1, 2}, session.ttyRead("ttyS0", handle, 2, 100));
        assertArrayEquals(new byte[]{3}, session.ttyRead("ttyS0", handle, 10, 100));
        session.ttyClose("ttyS0", handle);
        // Once the port is closed its handle is dead and writes return -1; opening an unknown port
        // also returns -1.
        assertEquals(-1, session.ttyWrite("ttyS0", handle, new byte[]{1}, 100));
        assertEquals(-1, session.ttyOpenWithConfig("ttyS9", "uart", 9600, 8, "N", 1, "none"));
        // A transceive returns up to the requested count of the sent bytes: asking for 4 yields
        // both, asking for 1 yields only the first.
        assertArrayEquals(new byte[]{9, 8}, session.ttyTransceiveWithBaud("ttyS1", "uart", new byte[]{9, 8}, 4, 100));
        assertArrayEquals(new byte[]{7}, session.ttyTransceiveWithConfig("ttyS1", "uart", new byte[]{7, 6}, 1, 100,
                9600, "none", 8, "N"));
    }

    @Test
    public void brokerGoneIsReportedAndDeviceCallsFail() throws Exception {
        BrokerHelper helper = BrokerHelper.getInstance();
        helper.connect(app, new BrokerHelper.Callback() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onError(String reason) {
                events.add(reason);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Device calls work while the broker is bound; the drawer state reads back as 0.
        helper.openCashDrawer(1, 200);
        assertEquals(0, helper.getCashDrawerState());
        // The test takes the first bound ServiceConnection and calls its callbacks directly, as
        // the system would.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName("com.telvolia.posio.broker", "Broker");
        connection.onServiceDisconnected(name);
        try {
            // After the disconnect, device calls throw IllegalStateException instead of returning
            // a value.
            helper.getDeviceSerial();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("broker not connected", e.getMessage());
        }
        // A dead binding is reported through onError with its own reason, after the disconnect
        // event.
        connection.onBindingDied(name);
        assertEquals(List.of("connected", "disconnected", "Broker binding died"), events);
        assertFalse(helper.isConnected());
    }
}
