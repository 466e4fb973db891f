/*
 * The start: runs the app in its host, Robolectric, which plays the Android device. It binds the
 * broker stand-in for the broker's intent, adds a secondary display (the customer screen),
 * attaches the USB printer stand-in, creates App and MainActivity, prints the toolbar title and
 * writes screenshots of the main and the customer screen to target/screens.
 * Run: mvn test -Dtest=CashierHost
 */
package com.telvolia.demo.cashier.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.telvolia.demo.cashier.MainActivity;
import com.telvolia.demo.cashier.R;
import com.telvolia.posio.broker.BrokerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land", shadows = UsbPrinterStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashierHost {
    public static final String PRINTER = "/dev/bus/usb/001/002";

    /** Makes the broker stand-in the service that the broker's intent binds. */
    public static BrokerStandIn bindBroker(Application app) {
        BrokerStandIn broker = new BrokerStandIn("TV-POS-0001", "CASHIER-01", "ttyS0", "ttyS1");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.telvolia.posio.broker.BIND").setPackage("com.telvolia.posio.broker"),
                new ComponentName("com.telvolia.posio.broker", "com.telvolia.posio.broker.BrokerService"),
                broker);
        return broker;
    }

    public static void screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        bindBroker(app);
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        UsbPrinterStandIn.attach(app, PRINTER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle() + " / " + toolbar.getSubtitle());
        screenshot(activity.getWindow().getDecorView(), "main.png");
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "customer.png");
        System.out.println("Screenshots: target/screens/main.png, target/screens/customer.png");
    }
}
