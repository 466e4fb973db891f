/*
 * Exercises the Wi-Fi and Bluetooth printer operators end to end against a local peer. Each test
 * first checks that a bad address is refused. It then connects, writes two bytes and checks that
 * the peer receives them, feeds one byte back and reads it, and checks that an idle read returns
 * an empty array. Finally it closes the operator and confirms that it reports disconnected and
 * refuses writes. The Wi-Fi peer is a loopback ServerSocket; the Bluetooth peer is Robolectric's
 * shadow socket, reached through the operator's private socket field.
 */
package com.allavio.esc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.allavio.esc.connect.BTOperator;
import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.connect.WiFiOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /** A read with a 5 ms timeout while nothing arrives; one that doesn't end in 2 s fails. */
    private static byte[] readNothing(BaseOperator operator) throws Exception {
        // supplyAsync runs the read on another thread, so a read that never returns shows up as a
        // TimeoutException from get instead of hanging the whole run.
        return CompletableFuture.supplyAsync(() -> operator.readData(5)).get(2, TimeUnit.SECONDS);
    }

    @Test
    public void wifiConnectsWritesReadsAndCloses() throws Exception {
        WiFiOperator operator = new WiFiOperator(RuntimeEnvironment.getApplication());
        // An empty host must fail on its own, so this negative case needs no server.
        assertFalse(operator.connectWifi("", 9100));
        // Port 0 lets the system pick a free port, and a backlog of 1 covers the single
        // connection; binding to loopback keeps the test off the network.
        try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            assertTrue(operator.connectWifi("127.0.0.1", printer.getLocalPort()));
            // accept comes after connectWifi has returned, because the pending connection waits in
            // the backlog until it is accepted.
            try (Socket peer = printer.accept()) {
                assertTrue(operator.writeData(new byte[]{0x1b, '@'}));
                // readNBytes blocks until both bytes arrive, so this also proves that writeData
                // pushed them out to the socket.
                assertArrayEquals(new byte[]{0x1b, '@'}, peer.getInputStream().readNBytes(2));
                peer.getOutputStream().write(new byte[]{0x12});
                assertArrayEquals(new byte[]{0x12}, operator.readData(2000));
                assertArrayEquals(new byte[0], readNothing(operator));
            }
            // Closing the peer socket does not change isConnect; only closeOperator turns it
            // false.
            assertTrue(operator.isConnect());
            assertTrue(operator.closeOperator());
            assertFalse(operator.isConnect());
            assertFalse(operator.writeData(new byte[]{1}));
        }
    }

    @Test
    public void bluetoothConnectsWritesReadsAndCloses() throws Exception {
        // The shadow adapter is switched on before the operator is built, so connectBT runs
        // against an enabled adapter.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BTOperator operator = new BTOperator(RuntimeEnvironment.getApplication());
        // An address without colons and one whose last group is a single digit are both refused;
        // the address with a lower-case last group below is accepted.
        assertFalse(operator.connectBT("001122334455"));
        assertFalse(operator.connectBT("00:11:22:33:44:5"));
        assertTrue(operator.connectBT("00:11:22:33:44:aa"));
        // The operator keeps its socket private, so the test reads the field by reflection to
        // reach the shadow's streams.
        BluetoothSocket socket = ReflectionHelpers.getField(operator, "socket");
        assertTrue(operator.writeData(new byte[]{0x1b, '@'}));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        assertArrayEquals(new byte[]{0x1b, '@'}, sink.readNBytes(2));
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x12});
        assertArrayEquals(new byte[]{0x12}, operator.readData(1000));
        assertArrayEquals(new byte[0], readNothing(operator));
        assertTrue(operator.closeOperator());
        assertFalse(operator.isConnect());
        assertFalse(operator.writeData(new byte[]{1}));
    }
}
