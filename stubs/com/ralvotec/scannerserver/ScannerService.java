// Stand-in for the scanner service, the app on the scanner device that drives its scan engine.
// These machines have no such device: this plain replacement is written from the SDK's calls.
package com.ralvotec.scannerserver;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvotec.scannersdk.BarcodeDataEx;
import com.ralvotec.scannersdk.PropertyID;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no scan engine: the barcode held in front of the scanner is set with holdBarcode, and
 * images are plain grey. The property table is shared with PropertyProvider.
 */
public class ScannerService extends Service {
    /** Property_ID, Value_Type (1 int, 2 string), Min, Max, Default_Value. */
    static final int[][] PROPERTIES = {
        {PropertyID.CODE128_ENABLE, 1, 0, 1, 1},
        {PropertyID.CODE128_ENABLE_CHECK_CHAR, 1, 0, 1, 0},
        {PropertyID.UPC_EXT_ENABLE, 1, 0, 1, 1},
        {PropertyID.COMPOSITE_LINK_FLAG, 1, 0, 2, 1},
        {PropertyID.POSTAL_ENABLE, 1, 0, 1, 0},
        {PropertyID.DOTCODE_ENABLE, 1, 0, 1, 1},
        {PropertyID.OCR_FONT_A, 1, 0, 1, 0},
        {PropertyID.OCR_FONT_B, 1, 0, 1, 0},
        {PropertyID.OCR_FONT_MICR, 1, 0, 1, 0},
        {PropertyID.OCR_TEMPLATE, 1, 0, 255, 1},
        // general settings after the symbologies
        {PropertyID.GOOD_READ_BEEP_ENABLE, 1, 0, 1, 1},
        {PropertyID.DATA_PREFIX, 2, 0, 20, 0},
    };
    /** The Default_Str_Value of string properties. */
    static final String DEFAULT_STR = "]";
    /** Current values: an Integer for each int property, a String for each string one. */
    static final Map<Integer, Object> values = new HashMap<Integer, Object>();

    private final List<IAIDLeventCallback> mClients = new ArrayList<IAIDLeventCallback>();
    private final Map<Integer, Integer> mDirect = new HashMap<Integer, Integer>();
    private boolean mEngineOn;
    private boolean mForceOriginal;
    private String mText;
    private int mCodeId;
    private BarcodeDataParcel mLast;

    /** Puts every property back to its default, as at the device's start. */
    static void resetValues() {
        values.clear();
        for (int[] p : PROPERTIES) {
            values.put(p[0], p[1] == 2 ? DEFAULT_STR : (Object) p[4]);
        }
    }

    /** The barcode held in front of the scanner; null text when none is. */
    public void holdBarcode(String text, int codeId) {
        mText = text;
        mCodeId = codeId;
    }

    public boolean isEngineOn() {
        return mEngineOn;
    }

    public int clientCount() {
        return mClients.size();
    }

    public boolean isForceOriginal() {
        return mForceOriginal;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resetValues();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void decode() throws RemoteException {
        if (!mEngineOn) {
            return;
        }
        for (IAIDLeventCallback c : mClients) {
            c.onStart();
        }
        if (mText != null) {
            byte[] raw = mText.getBytes(StandardCharsets.UTF_8);
            mLast = new BarcodeDataParcel(new BarcodeDataEx(mText, mCodeId, raw, new int[] {120, 520, 520, 120},
                new int[] {200, 200, 280, 280}, mCodeId, "]X0", 0, rawImage(0x80)));
            for (IAIDLeventCallback c : mClients) {
                c.onReadData(mText, mCodeId, raw);
            }
        } else {
            for (IAIDLeventCallback c : mClients) {
                c.onTimeout();
            }
        }
        stop();
    }

    private void stop() throws RemoteException {
        for (IAIDLeventCallback c : mClients) {
            c.onStop();
        }
    }

    /** 640x480, two bytes a pixel, the grey level in the second. */
    static byte[] rawImage(int grey) {
        byte[] image = new byte[640 * 480 * 2];
        for (int i = 1; i < image.length; i += 2) {
            image[i] = (byte) grey;
        }
        return image;
    }

    static byte[] jpegImage(int width, int height, int grey, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private final IAIDLService.Stub mBinder = new IAIDLService.Stub() {
        public void Init() {
            mEngineOn = true;
        }

        public void Deinit() {
            mEngineOn = false;
        }

        public void registerClient(IAIDLeventCallback callback) {
            mClients.add(callback);
        }

        public void unregisterClient(IAIDLeventCallback callback) {
            mClients.remove(callback);
        }

        public void StartDecode() throws RemoteException {
            decode();
        }

        public void StopDecode() throws RemoteException {
            stop();
        }

        public void StartTriger() throws RemoteException {
            decode();
        }

        public void StopTriger() throws RemoteException {
            stop();
        }

        public void takeSnapshot(int subSampling, int bitPerPixel, int imageType, int jpegQuality)
                throws RemoteException {
            if (!mEngineOn) {
                return;
            }
            int step = Math.max(1, subSampling);
            byte[] image = imageType == 1 || imageType == 3
                ? jpegImage(640 / step, 480 / step, 0x80, jpegQuality) : rawImage(0x80);
            for (IAIDLeventCallback c : mClients) {
                c.onImgBuffer(image, imageType);
            }
        }

        public BarcodeDataParcel getBarcodeDataEx() {
            return mLast;
        }

        public Map getMap() {
            return new HashMap<Integer, Object>(values);
        }

        public void setproperty(int propertyID, int value) {
            values.put(propertyID, value);
        }

        public void setpropertyStr(int propertyID, String value) {
            values.put(propertyID, value);
        }

        public void setproperty_directly(int index, int value) {
            mDirect.put(index, value);
        }

        public int getproperty_directly(int index) {
            Integer value = mDirect.get(index);
            return value != null ? value : 0;
        }

        public void force_original(boolean enable) {
            mForceOriginal = enable;
        }
    };
}
