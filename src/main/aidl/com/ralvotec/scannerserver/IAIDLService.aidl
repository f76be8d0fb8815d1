package com.ralvotec.scannerserver;

import com.ralvotec.scannerserver.BarcodeDataParcel;
import com.ralvotec.scannerserver.IAIDLeventCallback;

/**
 * The scanner service's interface, as BarcodeManager and AllSettings call it.
 */
interface IAIDLService {
    void Init();
    void Deinit();
    void registerClient(IAIDLeventCallback callback);
    void unregisterClient(IAIDLeventCallback callback);
    void StartDecode();
    void StopDecode();
    void StartTriger();
    void StopTriger();
    void takeSnapshot(int subSampling, int bitPerPixel, int imageType, int jpegQuality);
    BarcodeDataParcel getBarcodeDataEx();
    Map getMap();
    void setproperty(int propertyID, int value);
    void setpropertyStr(int propertyID, String value);
    void setproperty_directly(int index, int value);
    int getproperty_directly(int index);
    void force_original(boolean enable);
}
