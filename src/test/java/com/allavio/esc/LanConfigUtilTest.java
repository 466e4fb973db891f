/*
 * Robolectric tests of LanConfigUtil against lanPrinter, a local LanPrinterStandIn opened before
 * each test and closed after it. Each call reports its code through results::add. result() runs
 * the main looper until a code arrives, and saved() also waits until lanPrinter has stored and
 * reset the settings, then reads what it stored. The cases cover DHCP and static Ethernet, open
 * and encrypted access point, DHCP and static station, missing input giving -2 and no answer
 * giving -1.
 */
package com.allavio.esc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allavio.esc.mode.EthernetData;
import com.allavio.esc.mode.WifiAPData;
import com.allavio.esc.mode.WifiSTAData;
import com.allavio.esc.utils.LanConfigUtil;
import com.allavio.udplibrary.data.Printer;
import com.telvolia.demo.cashier.host.LanPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A LAN printer stand-in on 127.0.0.2; LanConfigUtil sends there instead of broadcasting. */
@RunWith(RobolectricTestRunner.class)
public class LanConfigUtilTest {
    /**
     * Filled by callbacks that run inside idle() on the test thread, so no locking is used.
     */
    private final List<Object> results = new ArrayList<>();
    private LanPrinterStandIn lanPrinter;
    /**
     * The udplibrary Printer naming the target by the same serial that lanPrinter is created with.
     */
    private final Printer printer = new Printer("SN-42");

    @Before
    public void start() throws Exception {
        System.setProperty("allavio.lan.address", "127.0.0.2");
        lanPrinter = new LanPrinterStandIn("SN-42", "127.0.0.2");
    }

    @After
    public void stop() {
        lanPrinter.close();
    }

    private Object result() throws InterruptedException {
        // Gives callbacks up to 15 s; idle() runs the tasks posted to the main looper, where
        // results are delivered. If none arrives, remove(0) throws and fails the test.
        long end = System.currentTimeMillis() + 15_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.remove(0);
    }

    /** Waits until the printer took save and reset, then gives its saved settings. */
    private Map<String, String> saved(int resets) throws InterruptedException {
        assertEquals(0, result());
        // The count is cumulative within one test, because lanPrinter isn't recreated between
        // calls: the second setting waits for 2.
        while (!lanPrinter.savedAndReset(resets)) {
            Thread.sleep(10);
        }
        return lanPrinter.saved();
    }

    @Test
    public void searchFindsThePrinterOnTheMainThread() throws Exception {
        // The callback records the serial only when it runs on the main looper's thread, so a call
        // from any other thread fails the assertion.
        LanConfigUtil.searchPrinter(found -> results.add(Thread.currentThread() == Looper.getMainLooper().getThread()
                ? found.getSn() : "not on the main thread"));
        assertEquals("SN-42", result());
    }

    @Test
    public void ethernetSettingsAreSavedAndReset() throws Exception {
        LanConfigUtil.setEthernetConfig(printer, new EthernetData(true, null, null, null), results::add);
        assertEquals("true", saved(1).get("eth.dhcp"));
        LanConfigUtil.setEthernetConfig(printer, new EthernetData(false, "10.0.0.9", "255.255.255.0", "10.0.0.1"),
                results::add);
        Map<String, String> settings = saved(2);
        assertEquals("false", settings.get("eth.dhcp"));
        assertEquals("10.0.0.9", settings.get("eth.ip"));
        assertEquals("255.255.255.0", settings.get("eth.mask"));
        assertEquals("10.0.0.1", settings.get("eth.gateway"));
        // A null printer gives -2, the same code that null settings give.
        LanConfigUtil.setEthernetConfig(null, new EthernetData(true, null, null, null), results::add);
        assertEquals(-2, result());
    }

    @Test
    public void wifiApSettingsAreSavedAndReset() throws Exception {
        LanConfigUtil.setWifiApConfig(printer, new WifiAPData("Shop", null, true), results::add);
        Map<String, String> settings = saved(1);
        assertEquals("AP", settings.get("wifi.mode"));
        assertEquals("Shop", settings.get("ap.ssid"));
        // With isNoPassword set, the null password is accepted and encryption is saved as off.
        assertEquals("false", settings.get("ap.encrypt"));
        LanConfigUtil.setWifiApConfig(printer, new WifiAPData("Shop", "secret12", false), results::add);
        settings = saved(2);
        assertEquals("true", settings.get("ap.encrypt"));
        assertEquals("secret12", settings.get("ap.password"));
    }

    @Test
    public void wifiStaSettingsAreSavedAndReset() throws Exception {
        LanConfigUtil.setWifiStaConfig(printer, new WifiSTAData("Office", "WPA2", "pw", true, null, null, null),
                results::add);
        Map<String, String> settings = saved(1);
        assertEquals("STA", settings.get("wifi.mode"));
        assertEquals("Office", settings.get("sta.ssid"));
        assertEquals("WPA2", settings.get("sta.encryption"));
        assertEquals("pw", settings.get("sta.password"));
        assertEquals("true", settings.get("sta.dhcp"));
        LanConfigUtil.setWifiStaConfig(printer, new WifiSTAData("Office", "WPA2", "pw", false, "10.0.0.7",
                "10.0.0.1", "255.255.0.0"), results::add);
        settings = saved(2);
        assertEquals("10.0.0.7", settings.get("sta.ip"));
        assertEquals("10.0.0.1", settings.get("sta.gateway"));
        assertEquals("255.255.0.0", settings.get("sta.netmask"));
        // Null settings give -2 and nothing is saved, so result() is read directly instead of
        // saved().
        LanConfigUtil.setWifiStaConfig(printer, null, results::add);
        assertEquals(-2, result());
    }

    @Test
    public void silentPrinterGivesMinusOne() throws Exception {
        // Closing lanPrinter first leaves the request unanswered; the result must then be -1 with
        // nothing saved. stop() closes it a second time afterwards.
        lanPrinter.close();
        LanConfigUtil.setWifiApConfig(printer, new WifiAPData("Shop", null, true), results::add);
        assertEquals(-1, result());
        assertTrue(lanPrinter.saved().isEmpty());
    }
}
