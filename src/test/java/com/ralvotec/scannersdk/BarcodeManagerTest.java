/*
 * Checks BarcodeManager against ScannerHost: binding and unbinding, decode and trigger events,
 * snapshots, the extended data of the last read, and the direct property calls. Each test connects
 * through host.connect, which idles the main looper so the connection callbacks have arrived.
 * tearDown deinitialises the manager and clears the static map so the next test starts fresh.
 * Event order is asserted through the lines the host records.
 */
package com.ralvotec.scannersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.ralvotec.scannerserver.BarcodeDataParcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeManagerTest {
    /**
     * A new host per test, with provider and service registered in Robolectric before any manager
     * binds.
     */
    private final ScannerHost host = new ScannerHost().withProvider().withService();
    private BarcodeManager manager;

    @After
    public void tearDown() {
        ScannerHost.close(manager);
    }

    @Test
    public void connectsAndDisconnects() {
        manager = host.connect();
        // A single event after connecting, and it already saw the map, so the map must be fetched
        // before onConnect is called.
        assertEquals(Arrays.asList("connect, map fetched"), host.events);
        assertTrue(host.service.isEngineOn());
        assertEquals(1, host.service.clientCount());

        // Simulates an unexpected disconnect by calling the bound connection directly. The manager
        // must report it, drop its static service reference and leave the service with no
        // registered client.
        ServiceConnection connection = shadowOf(host.app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(ScannerHost.COMPONENT);
        assertEquals("disconnect", host.events.get(1));
        assertNull(BarcodeManager.getIAIDLService());
        assertEquals(0, host.service.clientCount());

        manager = host.connect();
        // Held before deinit so the check below can confirm that this exact connection was
        // unbound.
        ServiceConnection second = manager.mServiceConnection;
        manager.deinit();
        assertEquals(0, host.service.clientCount());
        assertFalse(host.service.isEngineOn());
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(second));
        assertNull(BarcodeManager.getIAIDLService());
    }

    @Test
    public void scansOnTheManagersThread() {
        manager = host.connect();
        host.events.clear();
        host.service.holdBarcode("4901234567894", 3);
        manager.startDecode();
        // Nothing arrives yet: listener events reach the manager's thread, the main looper here,
        // only when it is idled.
        assertTrue(host.events.isEmpty());
        ScannerHost.idle();
        // The read line holds the text, the code ID and the raw bytes turned back into a string,
        // so all three must match.
        assertEquals(Arrays.asList("start", "read 4901234567894 3 4901234567894", "stop"), host.events);

        host.events.clear();
        host.service.holdBarcode(null, 0);
        manager.startTrigger();
        manager.stopTrigger();
        ScannerHost.idle();
        // With no barcode held, startTrigger yields start, timeout and stop, and stopTrigger adds
        // a second stop.
        assertEquals(Arrays.asList("start", "timeout", "stop", "stop"), host.events);
    }

    @Test
    public void takesSnapshots() {
        manager = host.connect();
        manager.takeSnapshot(1, 8, 0, 80);
        manager.takeSnapshot(2, 8, 3, 90);
        ScannerHost.idle();
        // Index 1, because index 0 is the connect line. 614400 is 640 × 480 × 2, the raw image
        // returned for type 0.
        assertEquals("image 614400 type 0", host.events.get(1));
        // Type 3 is a JPEG whose length depends on the encoder, so only the type is checked.
        assertTrue(host.events.get(2).endsWith(" type 3"));
    }

    @Test
    public void givesTheExtendedDataOfTheLastRead() {
        manager = host.connect();
        assertNull(manager.getBarcodeDataEx());
        host.service.holdBarcode("ABC-123", 8);
        // getBarcodeDataEx is called without idling, so the service call itself completes
        // synchronously; only listener delivery waits for the looper.
        manager.startDecode();

        BarcodeDataEx data = manager.getBarcodeDataEx();
        assertEquals("ABC-123", data.getText());
        assertEquals(8, data.getCodeID());
        assertArrayEquals("ABC-123".getBytes(), data.getRawData());
        assertEquals(4, data.getSymbolAreaX().length);
        assertEquals("]X0", data.getAimId());
        Bitmap frame = data.getBitmapImage();
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
        // The service put 0x80 in the second byte of each raw pixel, and the bitmap's red channel
        // shows that value.
        assertEquals(0x80, Color.red(frame.getPixel(320, 240)));
        // Without image data, getBitmapImage returns null.
        assertNull(new BarcodeDataEx("ABC-123", 8).getBitmapImage());

        // as it crosses from the service's process
        Parcel parcel = Parcel.obtain();
        // Image type 1 and a one-byte image show that those fields survive the round trip, not
        // just the text.
        new BarcodeDataParcel(new BarcodeDataEx(data.getText(), 8, data.getRawData(), data.getSymbolAreaX(),
            data.getSymbolAreaY(), data.getOpticonId(), data.getAimId(), 1, new byte[] {5})).writeToParcel(parcel, 0);
        // Rewinds so that CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        BarcodeDataEx copy = BarcodeDataParcel.CREATOR.createFromParcel(parcel).toBarcodeDataEx();
        assertEquals("ABC-123", copy.getText());
        assertArrayEquals(data.getSymbolAreaY(), copy.getSymbolAreaY());
        assertEquals("]X0", copy.getAimId());
        assertEquals(1, copy.getImageType());
        assertArrayEquals(new byte[] {5}, copy.getImageRaw());

        manager.takeSnapshot(2, 8, 3, 90);
        ScannerHost.idle();
        // host.image is the type 3 snapshot taken with subsampling 2, so it decodes to 320x240,
        // half of 640x480.
        Bitmap snapshot = new BarcodeDataEx("", 0, null, null, null, 0, null, 3, host.image).getBitmapImage();
        assertEquals(320, snapshot.getWidth());
        assertEquals(240, snapshot.getHeight());
    }

    @Test
    public void reachesTheServiceDirectly() {
        manager = new BarcodeManager(host.app);
        // With no service bound, the direct getter answers -1. After connecting, the service's own
        // table answers.
        assertEquals(-1, manager.getproperty_directly(7));
        manager = host.connect();
        manager.setproperty_directly(7, 42);
        assertEquals(42, manager.getproperty_directly(7));
        manager.force_original(true);
        assertTrue(host.service.isForceOriginal());
    }
}
