/*
 * Shared by the SDK tests. It registers the property provider and scanner service in Robolectric
 * under the package the SDK binds to, builds connected managers that report to it, and records
 * every listener event as a line in events. withProvider and withService must run before connect,
 * since connect binds at once and idles the main looper so onConnect has arrived when it returns.
 * close undoes the static state a manager leaves behind.
 */
package com.ralvotec.scannersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralvotec.scannerserver.PropertyProvider;
import com.ralvotec.scannerserver.ScannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the tests: the stand-ins where the SDK looks for them, and a listener that
 * records each event as a line.
 */
class ScannerHost implements EventListener {
    static final String SERVER = "com.ralvotec.scannerserver";
    static final ComponentName COMPONENT = new ComponentName(SERVER, ScannerService.class.getName());
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<String>();
    byte[] image;
    ScannerService service;

    ScannerHost withProvider() {
        Robolectric.setupContentProvider(PropertyProvider.class, SERVER);
        return this;
    }

    ScannerHost withService() {
        service = Robolectric.setupService(ScannerService.class);
        Intent it = new Intent("com.remote.service.ADDITION").setPackage(SERVER);
        // Tells Robolectric which component and binder answer bindService for this action and
        // package, so the manager's bind reaches this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, COMPONENT, service.onBind(it));
        return this;
    }

    /** A manager that this host listens to, connected. */
    BarcodeManager connect() {
        BarcodeManager manager = new BarcodeManager(app);
        manager.addListener(this);
        manager.init();
        // Runs queued main-looper work so the connection and onConnect have happened before the
        // test goes on.
        idle();
        return manager;
    }

    /** Puts the SDK's static state back as a first manager finds it. */
    static void close(BarcodeManager manager) {
        if (manager != null) {
            manager.deinit();
        }
        // The map is static and outlives the manager. Clearing it keeps one test's map from
        // reaching the next, which matters for tests of the no-map path.
        BarcodeManager.mMap = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void onConnect() {
        // Records whether the map was already fetched when onConnect ran.
        events.add("connect, map " + (BarcodeManager.mMap != null ? "fetched" : "missing"));
    }

    public void onDisconnect() {
        events.add("disconnect");
    }

    public void onReadData(BarcodeData data) {
        events.add("read " + data.getText() + " " + data.getCodeID() + " " + new String(data.getRawData()));
    }

    public void onTimeout() {
        events.add("timeout");
    }

    public void onStart() {
        events.add("start");
    }

    public void onStop() {
        events.add("stop");
    }

    public void onImgBuffer(byte[] buffer, int type) {
        // Kept so that a test can decode the last image after idling.
        image = buffer;
        events.add("image " + buffer.length + " type " + type);
    }
}
