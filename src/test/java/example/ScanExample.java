/*
 * Shows the SDK as a caller app would use it, under Robolectric. It registers the scanner service
 * and property provider, creates a BarcodeManager, attaches a listener, calls init, scans twice,
 * reads the last extended data and one setting, and calls deinit. Robolectric does not run the
 * main looper by itself, so each idle call is what delivers the queued listener events.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralvotec.scannersdk.AllSettings;
import com.ralvotec.scannersdk.BarcodeData;
import com.ralvotec.scannersdk.BarcodeManager;
import com.ralvotec.scannersdk.EventListener;
import com.ralvotec.scannersdk.PropertyID;
import com.ralvotec.scannerserver.PropertyProvider;
import com.ralvotec.scannerserver.ScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a caller app does with the SDK, run under Robolectric against the scanner service
 * stand-in: mvn -q test -Dtest=ScanExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {
    @Test
    public void run() {
        // The host's part: the stand-in service and provider where the SDK looks for them.
        Application app = RuntimeEnvironment.getApplication();
        ScannerService service = Robolectric.setupService(ScannerService.class);
        Intent it = new Intent("com.remote.service.ADDITION").setPackage("com.ralvotec.scannerserver");
        // Makes bindService with this action and package resolve to the service instance created
        // above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it,
            new ComponentName("com.ralvotec.scannerserver", ScannerService.class.getName()), service.onBind(it));
        // AllSettings reads ranges, defaults and types from this provider; without it, getValue
        // gives -1.
        Robolectric.setupContentProvider(PropertyProvider.class, "com.ralvotec.scannerserver");
        Looper looper = Looper.getMainLooper();

        BarcodeManager manager = new BarcodeManager(app);
        manager.addListener(new EventListener() {
            public void onConnect() { System.out.println("connected"); }
            public void onDisconnect() { System.out.println("disconnected"); }
            public void onReadData(BarcodeData data) {
                System.out.println("read " + data.getText() + " (code " + data.getCodeID() + ")");
            }
            public void onTimeout() { System.out.println("timeout"); }
            public void onStart() { System.out.println("start"); }
            public void onStop() { System.out.println("stop"); }
            public void onImgBuffer(byte[] buffer, int type) { System.out.println("image of " + buffer.length + " bytes"); }
        });
        // init starts the bind, and onConnect arrives only with the idle below.
        manager.init();
        shadowOf(looper).idle();

        // The first decode reads this barcode. The second, with nothing held, ends in a timeout.
        service.holdBarcode("4901234567894", 3);
        manager.startDecode();
        shadowOf(looper).idle();
        service.holdBarcode(null, 0);
        manager.startDecode();
        shadowOf(looper).idle();

        // Still the first barcode, because a decode that times out leaves the last read in place.
        System.out.println("last read: " + manager.getBarcodeDataEx().getText());
        System.out.println("Code 128 enabled: " + new AllSettings().getValue(PropertyID.CODE128_ENABLE));
        manager.deinit();
    }
}
