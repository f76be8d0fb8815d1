package com.ralvotec.scannersdk;

/**
 * The events that BarcodeManager hands to its listener, on the thread that created the manager.
 */
public interface EventListener {
    void onConnect();
    void onDisconnect();
    void onReadData(BarcodeData data);
    void onTimeout();
    void onStart();
    void onStop();
    void onImgBuffer(byte[] buffer, int type);
}
