/*
 * Binds an app to a remote scanner service over AIDL and wraps its decode, trigger, snapshot and
 * property calls. init() starts and binds the service. Once connected, the service is initialised,
 * an event callback is registered, the property map is fetched, and only then is the listener told
 * it is connected. Service events arrive on binder threads and are posted to a Handler, so the
 * single EventListener is called on that Handler's thread. The service handle, context, cursor and
 * property map are static and shared by every instance. Bulk enable, disable and reset work by
 * reflecting over PropertyID constants, and backup and restore key an XML file by constant name.
 */
package com.ralvotec.scannersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ralvotec.scannerserver.BarcodeDataParcel;
import com.ralvotec.scannerserver.IAIDLService;
import com.ralvotec.scannerserver.IAIDLeventCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BarcodeManager {

    private static final String TAG = "BarcodeManager";
    /**
     * Each constructor call overwrites this static field, so the most recently built instance
     * supplies the context for all.
     */
    static Context mContext;
    /**
     * Maps property id to its value, a String or a Number, as returned by the service; it stays
     * null until updateMap() succeeds while connected.
     */
    public static Map< Integer, Object> mMap = null;
    private static final String AUTHORITY = "com.ralvotec.scannerserver";
    /**
     * Shared by all instances: getCursor() opens it and reopens it when it holds zero rows, and
     * deinit() closes it.
     */
    private static Cursor mCursor = null;
    private static final String mAUTHORITY = "com.ralvotec.scannerserver";
    /**
     * Both URIs name the same Property table; getCursor() uses this one and resetAllSymbologies()
     * uses CONTENT_URI.
     */
    public static final Uri mCONTENT_URI = Uri.parse("content://" + mAUTHORITY + "/Property");
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Property");

    ServiceConnection mServiceConnection;
    /**
     * Static, so a connection made through one instance is visible to all; it is set in
     * onServiceConnected and cleared on disconnect or in deinit().
     */
    protected static IAIDLService mAIDLService = null;
    protected IAIDLeventCallback mAIDLeventCallback;
    EventListener mEventListener;
    /**
     * Records whether bindService succeeded, so deinit() only unbinds a binding that exists.
     */
    private boolean isBound = false;

    /**
     * Keeps insertion order, so the backup lists names in the order the fields were sorted,
     * ascending by constant value.
     */
    private LinkedHashMap< String, String > mCurrentBackupMap = new LinkedHashMap< String, String >();

    /**
     * Opens the shared cursor right away, but no binding happens until init() is called.
     */
    public BarcodeManager(Context context) {
        Log.d(TAG, "BarcodeManager Constructor");
        mContext = context;
        getCursor();
    }

    /**
     * The first call queries the table and later calls reuse the cached cursor unless its count is
     * zero, in which case it is closed and queried again. Returns null when no context has been
     * set.
     */
    public static Cursor getCursor() {
        if (mContext != null) {
            if (mCursor == null) {
                mCursor = mContext.getContentResolver().query(mCONTENT_URI, null, null, null, null);
            } else {
                if (mCursor.getCount() <= 0) {
                    mCursor.close();
                    mCursor = mContext.getContentResolver().query(mCONTENT_URI, null, null, null, null);
                }
            } return mCursor;
        } else {
            return null;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static IAIDLService getIAIDLService() {
        return mAIDLService;
    }

    /**
     * Builds the connection object, then starts and binds the service only when no handle exists
     * yet; the rest happens asynchronously in onServiceConnected.
     */
    public void init() {
        mServiceConnection = new ServiceConnection() {
        	
            // Clears the handle and bound flag before telling the listener, so calls made from
            // onDisconnect already see no service.
            public void onServiceDisconnected(ComponentName name) {
                try {
                    if (mAIDLService != null) {
                        mAIDLService.unregisterClient(mAIDLeventCallback);
                    } }
                catch (RemoteException e) {
                    e.printStackTrace();
                } mAIDLService = null;
                isBound = false;
                Log.d(TAG, "Binding - Service disconnected");
                if (mEventListener != null) {
                    mEventListener.onDisconnect();
                } }
            // Order matters: the listener hears onConnect only after registration and updateMap(),
            // so it can read getMap() straight away without another remote call.
            public void onServiceConnected(ComponentName name, IBinder service) {
		            mAIDLService = IAIDLService.Stub.asInterface(service);
                 Log.d(TAG, "Binding is done - Service connected");
                try {
                    if (mAIDLService != null) {
                        mAIDLService.Init();
                    } }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
               // Each method runs on a binder thread and only posts a message whose what code, 1
               // to 5, matches a case in mHandler.
               mAIDLeventCallback = new IAIDLeventCallback.Stub() {
                    @Override
                    public void onReadData(String result, int type, byte[] rawdata) throws RemoteException {
                        Log.e(TAG, "onReadData " + result + ", type " + type);
                        Message msg = mHandler.obtainMessage(1, new BarcodeData(result, type, rawdata));
                        msg.sendToTarget(); }
                    @Override
                    public void onTimeout() throws RemoteException {
                        Log.e(TAG, "onTimeout");
                        Message msg = mHandler.obtainMessage(2);
                        msg.sendToTarget();
                    }
                    @Override
                    public void onStart() throws RemoteException {
                        Log.e(TAG, "onStart");
                        Message msg = mHandler.obtainMessage(3);
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onStop() throws RemoteException {
                        Log.e(TAG, "onStop");
                        Message msg = mHandler.obtainMessage(4);
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onImgBuffer(byte[] imgdata, int type) throws RemoteException {
                        Log.e(TAG, "onImgBuffer type=" + type);
                        // The image bytes are carried as the raw data of a BarcodeData, and the
                        // image type travels in arg1.
                        Message msg = mHandler.obtainMessage(5, type, 0, new BarcodeData("0", 0, imgdata));
                        msg.sendToTarget();
                    } }; try {
                    if (mAIDLService != null) {
                        mAIDLService.registerClient(mAIDLeventCallback);
                    } }
					catch (RemoteException e) {
                    e.printStackTrace();
                }
                updateMap();
                if (mEventListener != null) {
                    mEventListener.onConnect();
                } } };
        // A handle set through another instance also skips binding here, because the handle is
        // static.
        if (mAIDLService == null) {
            Intent it = new Intent();
            // Action plus explicit package make the intent resolve to the scanner server's
            // service.
            it.setAction("com.remote.service.ADDITION");
            it.setPackage("com.ralvotec.scannerserver");
            mContext.startService(it);
            try {
                // An exception is logged and leaves isBound unchanged.
                isBound = mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            } } }
    /**
     * Reverses init(): it unregisters the callback, asks the service to deinit, drops the handle,
     * unbinds if bound, drops the listener and closes the cursor. A RemoteException from
     * unregisterClient skips Deinit and leaves the handle set.
     */
    public void deinit() {
        try {
            if (mAIDLService != null) {
                mAIDLService.unregisterClient(mAIDLeventCallback);
            }
            if (mAIDLService != null) {
                mAIDLService.Deinit();
            }
            mAIDLService = null;
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        if (mServiceConnection != null && isBound) {
            try {
                mContext.unbindService(mServiceConnection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            mServiceConnection = null;
            isBound = false;
        }
        // The cursor is static, so closing it affects every instance; the next getCursor() queries
        // again.
        removeListener(); if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
    /**
     * Like the other pass-through wrappers, this does nothing when not connected and only logs a
     * RemoteException, so the caller gets no failure signal.
     */
    public void startDecode() {
        try {
            if (mAIDLService != null) {
                mAIDLService.StartDecode();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void stopDecode() {
        try {
            if (mAIDLService != null) {
                mAIDLService.StopDecode();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void startTrigger() {
        try {
            if (mAIDLService != null) {
                mAIDLService.StartTriger();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void stopTrigger() {
        try {
            if (mAIDLService != null) {
                mAIDLService.StopTriger();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void takeSnapshot(int subSampling, int bitPerPixel, int imageType, int jpegQuality) {
        try {
            if (mAIDLService != null) {
                mAIDLService.takeSnapshot(subSampling, bitPerPixel, imageType, jpegQuality);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when not connected, when the remote call throws, or when the service returns no
     * parcel.
     */
    public BarcodeDataEx getBarcodeDataEx() {
        BarcodeDataParcel b = null;
        try {
            if (mAIDLService != null) {
                b = mAIDLService.getBarcodeDataEx();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return (b != null? b.toBarcodeDataEx() : null);
    }
    /**
     * Only one listener is held, so adding one replaces any earlier listener.
     */
    public void addListener(EventListener listener) {mEventListener = listener; }
    public void removeListener() {
        mEventListener = null;
    }
	
    /**
     * The map is cleared before the remote call, so a RemoteException leaves it null; when not
     * connected, the previous map is kept.
     */
    public static void updateMap() {
        if (mAIDLService != null) {
            try {
                mMap = null;
                mMap = mAIDLService.getMap();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * May still return null if the service is not connected.
     */
    public static Map getMap() {
        if (mMap == null) {
            updateMap();
        }
        return mMap;

    }
    /**
     * The order of the name checks matters: a name containing EXT_ENABLE takes the first branch
     * and is set to 0 even though it also contains _ENABLE. Other _ENABLE names with value at
     * least 256 are collected, except that DOTCODE_ENABLE is zeroed and POSTAL_ENABLE is skipped.
     * OCR names at 256 or above, other than the three font ids, are zeroed, and
     * COMPOSITE_LINK_FLAG names are zeroed.
     */
    public void enableAllSymbologies() {
        List<Integer> property = new ArrayList<Integer>();
        try {
            Field[] fields = PropertyID.class.getDeclaredFields();
            if (fields != null) {				
                for (int i = 0; i < fields.length; i++) {
                    // getInt(null) reads the static value; an IllegalAccessException ends the scan
                    // early, but ids collected so far are still enabled below.
                    int value = fields[i].getInt(null);
                    if (fields[i].getName().contains("EXT_ENABLE")) {
                        try {
                            if (mAIDLService != null) {
                                mAIDLService.setproperty(value, 0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (fields[i].getName().contains("_ENABLE") && (value >= 256)) {
                        // DOTCODE_ENABLE is switched off, POSTAL_ENABLE is left untouched
                        if (value == PropertyID.DOTCODE_ENABLE) {
                            try {
                                if (mAIDLService != null) {
                                    mAIDLService.setproperty(value, 0);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (value != PropertyID.POSTAL_ENABLE) {
                            property.add(value); } } else if (fields[i].getName().contains("OCR") && (value >= 256)) {
                        try {
                            if (value != PropertyID.OCR_FONT_A && value != PropertyID.OCR_FONT_B &&
									value != PropertyID.OCR_FONT_MICR) {
								if (mAIDLService != null) {
									mAIDLService.setproperty(value, 0); } } }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (fields[i].getName().contains("COMPOSITE_LINK_FLAG")) {
                        try {
                            if (mAIDLService != null) {
								mAIDLService.setproperty(value, 0);
                            }
                        }
						catch (RemoteException e) {
                            e.printStackTrace();
                        } } } } else {Log.e(TAG, "enableAllSymbologies PropertyID is null.... error.."); }
        } catch (SecurityException e) {e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace(); } for (int p : property) {
            // Collected ids are switched on only after the scan, so every zeroing call above is
            // sent first; the map is then refreshed.
            try {
                if (mAIDLService != null) {
                    mAIDLService.setproperty(p, 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } }
        updateMap(); }


    /**
     * Collects ENABLE-named constants and OCR-named constants, other than the three font ids,
     * whose values are at least 256, then sets each to 0 and refreshes the map.
     */
    public void disableAllSymbologies() {
        List<Integer> property = new ArrayList<Integer>(); try {
            Field[] fields = PropertyID.class.getDeclaredFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    // The test uses _ENABLE_ with a trailing underscore: a name like X_ENABLE_Y is
                    // skipped, while X_ENABLE is disabled.
                    if (!fields[i].getName().contains("_ENABLE_")) {
                        int value = fields[i].getInt(null);
                        if (fields[i].getName().contains("ENABLE") && (value >= 256)) {
                            property.add(value);
                        } else if (fields[i].getName().contains("OCR") && (value >= 256)) {
                            if (value != PropertyID.OCR_FONT_A && value != PropertyID.OCR_FONT_B &&
									value != PropertyID.OCR_FONT_MICR) {
								property.add(value); } } } } } else {Log.e(TAG, "disableAllSymbologies PropertyID is null.... error.."); }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } for (int p : property) {
            try {
                if (mAIDLService != null) {
                    mAIDLService.setproperty(p, 0); }
            } catch (RemoteException e) {e.printStackTrace();
            } }
        updateMap();
    }
	
    /**
     * Opens its own cursor over the Property table. A row with Value_Type 1 sends its
     * Default_Value through setproperty, and a row with Value_Type 2 sends Default_Str_Value
     * through setpropertyStr. Rows of any other type are skipped.
     */
    public void resetAllSymbologies() {
        if (mContext != null) {
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToNext sits outside the type branches, so a row of any type advances the
                // loop.
                while (!cursor.isAfterLast()) {
                    int propertyid = cursor.getInt(cursor.getColumnIndex("Property_ID"));
                    int type = cursor.getInt(cursor.getColumnIndex("Value_Type")); if (type == 1) {
                        int value = cursor.getInt(cursor.getColumnIndex("Default_Value"));
                        try {
                            if (mAIDLService != null) {
                                mAIDLService.setproperty(propertyid, value);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
					} else if (type == 2) {
                        String strvalue = cursor.getString(cursor.getColumnIndex("Default_Str_Value"));
                        try {
                            if (mAIDLService != null) {
                                mAIDLService.setpropertyStr(propertyid, strvalue);
                            }
                        }catch (RemoteException e) {
                            e.printStackTrace(); } } cursor.moveToNext(); } }
            // The map is refreshed even when no context was set and nothing was reset.
            cursor.close(); } updateMap();

    }
    /**
     * Sends the index and value straight to the service, without the name-based filtering used by
     * the bulk methods.
     */
    public void setproperty_directly(int index, int value) {
        try {
            if (mAIDLService != null) {
                mAIDLService.setproperty_directly(index, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } }
    /**
     * Returns -1 when not connected or when the call fails, which cannot be told apart from a
     * stored value of -1.
     */
    public int getproperty_directly(int index) {
        int value = -1;
        try {
            if (mAIDLService != null) {
                value = mAIDLService.getproperty_directly(index);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } return value;
    }
    public void force_original(boolean enable) {
        try {
            if (mAIDLService != null) {
                mAIDLService.force_original(enable);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } } private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes match the AIDL callback: 1 data, 2 timeout, 3 start, 4 stop, 5 image buffer
            // with its type in arg1. The listener is checked at delivery, so messages still queued
            // after removeListener() are dropped.
            switch (msg.what) {
                case 1:
                    BarcodeData result = (BarcodeData) msg.obj;
                    if (mEventListener != null) {
                        mEventListener.onReadData(result); } break; case 2:
                    if (mEventListener != null) {
                        mEventListener.onTimeout();
                    } break; case 3:
                    if (mEventListener != null) {
                        mEventListener.onStart();
                    } break; case 4:
                    if (mEventListener != null) {
                        mEventListener.onStop();
                    } break; case 5:
                    if (mEventListener != null) {
                        BarcodeData img = (BarcodeData) msg.obj;
                        byte[] data = img.getRawData();
                        mEventListener.onImgBuffer(data, msg.arg1); } break; default:
                    break; } } }; class FieldValueComparator implements Comparator<Field> {
        @Override
        public int compare(Field o1, Field o2) {
            // Sorts fields by static int value, ascending; if a value cannot be read, the pair
            // compares as equal (0).
            int i = 0;
            try {
                if (o1.getInt(null) < o2.getInt(null)) {
                    i = -1;
                } else if (o1.getInt(null) > o2.getInt(null)) {
                    i = 1; } } catch (IllegalAccessException e) {
                e.printStackTrace();
            } return i; } } public int backupCurrentAllSettings(String outputFile) {
        // Refreshes the map and returns -1 if none is available. For each constant, sorted by
        // value, whose id is in the map, it stores the name with its value as text; for example, a
        // constant with value 260 whose map entry is 1 is saved under its name as "1". The result
        // is whatever createXML returns.
        updateMap();
        // Without a map from the service there is nothing to back up.
        if (mMap == null) {
            return -1;
        }
        try {
            Field[] fields = PropertyID.class.getDeclaredFields();
            Arrays.sort(fields, new FieldValueComparator());
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    String name = fields[i].getName();
                    int prop = fields[i].getInt(null);
                    if (mMap.containsKey(prop)) {
                        // A map value that is neither a String nor a Number is stored as an empty
                        // string.
                        String value_str = "";
                        Object obj = mMap.get(prop);
                        if (obj instanceof String) {
                            value_str = (String) obj;
                        } else if (obj instanceof Number) {
                            value_str = String.valueOf((Integer) obj); }
                        mCurrentBackupMap.put(name, value_str); } } } else {Log.e(TAG, "backupCurrentAllSettings PropertyID is null.... error.."); }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The file is keyed by constant name, not id, so restore can map names back to ids through
        // the same reflection.
        return XmlProvider.createXML(mCurrentBackupMap, outputFile);
    } public int restoreCurrentAllSettings(String inputFile) {
        // Returns -1 on a parse exception, an empty file map or a missing map. It uses the map as
        // last fetched and does not refresh it. For each constant named in the file, it writes
        // only when the text differs from the current value, and ids missing from the map are
        // skipped. The first RemoteException stops the loop with -1, and earlier writes stay
        // applied.
        HashMap<String, String> filemap;
        int result = 0;
        try {
            filemap = XmlProvider.parser(inputFile);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "restoreCurrentAllSettings parser error");
            return -1;
        }
        if (filemap.size() == 0) {
            Log.e(TAG, "restoreCurrentAllSettings filemap.size() is 0....");
            result = -1;
            return result;
        }
        // Without a map the service's types and current values are unknown.
        if (mMap == null) {
            return -1;
        }
        try {
            Field[] fields = PropertyID.class.getDeclaredFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    String name = fields[i].getName();
                    int prop = fields[i].getInt(null);
                    if (filemap.containsKey(name)) {
                        String value_str = filemap.get(name);
                        // The type held in the map, not anything in the file, decides whether the
                        // string or the int setter is used.
                        Object obj = mMap.get(prop);
                        if (obj instanceof String) {
                            if (!value_str.equals(obj)) {
                                try {
                                    if (mAIDLService != null) {
                                        mAIDLService.setpropertyStr(prop, value_str);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    result = -1;
                                    break; } }
                        } else if (obj instanceof Number) {
                            // For example, if the file gives "0" and the map holds 1,
                            // setproperty(prop, 0) is sent; if the map already holds 0, nothing is
                            // sent. Text that is not numeric makes Integer.valueOf throw
                            // NumberFormatException, which reaches the caller.
                            int value = Integer.valueOf(value_str); if (value != (Integer) obj) {
                                try {
                                    if (mAIDLService != null) {
                                        mAIDLService.setproperty(prop, value);
                                    } }
                                catch (RemoteException e) {
                                    e.printStackTrace();
                                    result = -1;
                                    break;
                                } } } } } } else {Log.e(TAG, "restoreCurrentAllSettings Field is null.... error.."); }
        } catch (SecurityException e) {e.printStackTrace();
            result = -1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
}
