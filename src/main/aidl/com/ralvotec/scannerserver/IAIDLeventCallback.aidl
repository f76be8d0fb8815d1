package com.ralvotec.scannerserver;

/**
 * The events that the scanner service sends to each registered client.
 */
interface IAIDLeventCallback {
    void onReadData(String result, int type, in byte[] rawdata);
    void onTimeout();
    void onStart();
    void onStop();
    void onImgBuffer(in byte[] imgdata, int type);
}
