/*
 * Reads the scanner's property table and gives typed access to it. The constructor collects every
 * Property_ID from BarcodeManager's cursor into a sorted list, and it also takes the AIDL service
 * and the value map from BarcodeManager. The type, max, min and default getters scan a fresh
 * cursor from its first row to the matching Property_ID and read one column of that row. getValue
 * and getStrValue read the map when one was present at construction, and otherwise scan the
 * cursor. The setters push values through the AIDL service and then ask BarcodeManager to refresh
 * its map. If the cursor is null or empty at construction, each getter and setter returns -1 or an
 * empty string.
 */
package com.ralvotec.scannersdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralvotec.scannerserver.IAIDLService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AllSettings {
	private static final String AUTHORITY = "com.ralvotec.scannerserver";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	                                                + "/Property");
	private int             mCodeID;
	/**
	 * Property IDs found at construction, in ascending order; stays null when the cursor was null.
	 */
	private List<Integer>   mSupportProperty;
	private Context         mContext;
	private IAIDLService    mAIDLService;
	/**
	 * Maps a property ID to its current value, held as an Integer or a String. Whether it was
	 * non-null at construction decides if the value getters use the map or the cursor.
	 */
	private Map<Integer, Object> mMap;
	/**
	 * Set to true only when the constructor found at least one ID; each getter and setter checks
	 * it first.
	 */
	private boolean misSupported = false;
	public List<Integer>   getSupportProperty(){
	    return mSupportProperty;
	}

    public AllSettings(){
        Cursor mCursor = BarcodeManager.getCursor();
        if (mCursor!=null) {
            mSupportProperty = new ArrayList<Integer>();
            if (mCursor.getCount()> 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    mSupportProperty.add(mCursor.getInt(mCursor
                        .getColumnIndex("Property_ID")));
                    mCursor.moveToNext();
                }
            }
            // Sorting keeps getSupportProperty in ascending order: rows 5, 2, 9 give [2, 5, 9].
            Collections.sort(mSupportProperty);
            if (mSupportProperty.size()>0) {
                misSupported = true;
            }
        }
        // These are taken even when the cursor was null. The setters fetch the service again on
        // each call.
        mAIDLService = BarcodeManager.getIAIDLService();
        mMap = BarcodeManager.getMap();
    }
	
	
	/**
	 * Returns -1 when no properties are supported or the ID was not listed at construction, and 0
	 * when the cursor is null or empty now. Otherwise it returns Value_Type from the first row
	 * whose Property_ID matches.
	 */
	public int getPropertyType(int propertyID) {
	    int propertyType = -1;
	    if (!misSupported) {
	        return -1;		
	    } else if (mSupportProperty.contains(propertyID)){
	        propertyType=0;
	        Cursor mCursor = BarcodeManager.getCursor();
	        if (mCursor!=null) {
	            if (mCursor.getCount()> 0) {
	                mCursor.moveToFirst();
	                while (!mCursor.isAfterLast()) {
	                int tid = mCursor.getInt(mCursor
	                    .getColumnIndex("Property_ID"));
	                    // Breaking leaves the cursor on the matching row, so the read after the
	                    // loop takes that row's column.
	                    if (tid == propertyID) {
	                        break;
	                    }
	                    mCursor.moveToNext();
	                }
		            propertyType = mCursor.getInt(mCursor
		                .getColumnIndex("Value_Type"));
		            return propertyType;
	            }
	        }
	    }
		return propertyType;
	}
	
	/**
	 * Uses the same lookup as getPropertyType, but reads the Max column, with the same -1 and 0
	 * cases.
	 */
	public int getPropertyMax(int propertyID) {
	    int propertyMax = -1;
	    if (!misSupported) {
	        return -1;		
	    } else if (mSupportProperty.contains(propertyID)){
	        propertyMax=0;
	        Cursor mCursor = BarcodeManager.getCursor();
	        if (mCursor!=null) {
	            if (mCursor.getCount()> 0) {
	                mCursor.moveToFirst();
	                while (!mCursor.isAfterLast()) {
	                int tid = mCursor.getInt(mCursor
	                    .getColumnIndex("Property_ID"));
	                    if (tid == propertyID) {
	                        break;
	                    }
	                    mCursor.moveToNext();
	                }
		            propertyMax = mCursor.getInt(mCursor
		                .getColumnIndex("Max"));
		            return propertyMax;
	            }
	        }
	    }
		return propertyMax;
	}
	
	/**
	 * Uses the same lookup as getPropertyType, but reads the Min column, with the same -1 and 0
	 * cases.
	 */
	public int getPropertyMin(int propertyID) {
	    int propertyMin = -1;
	    if (!misSupported) {
	        return -1;		
	    } else if (mSupportProperty.contains(propertyID)){
	        propertyMin=0;
	        Cursor mCursor = BarcodeManager.getCursor();
	        if (mCursor!=null) {
	            if (mCursor.getCount()> 0) {
	                mCursor.moveToFirst();
	                while (!mCursor.isAfterLast()) {
	                int tid = mCursor.getInt(mCursor
	                    .getColumnIndex("Property_ID"));
	                    if (tid == propertyID) {
	                        break;
	                    }
	                    mCursor.moveToNext();
	                }
		            propertyMin = mCursor.getInt(mCursor
		                .getColumnIndex("Min"));
		            return propertyMin;
	            }
	        }
	    }
		return propertyMin;
	}
    /**
     * Does not check mSupportProperty, so an unknown ID gives 0 rather than -1. Map values are
     * cast to Integer.
     */
    public int getValue(int propertyID) {
        int propertyValue = 0;
        
        if (!misSupported) {
            return -1;
        }else if (mMap!=null){
            // The map is fetched again on each call, so a change made by setValue through
            // updateMap is seen here.
            mMap = BarcodeManager.getMap();
            if (mMap.containsKey(propertyID)) {
                propertyValue = (Integer) mMap.get(propertyID);
            }
        } else {
            // no cached map: read the value from the property table
            Cursor mCursor = BarcodeManager.getCursor();
            if (mCursor!=null) {
                if (mCursor.getCount()> 0) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        int tid = mCursor.getInt(mCursor.getColumnIndex("Property_ID"));
                        if (tid == propertyID) {
                            break;
                        }
                        mCursor.moveToNext();
                    }
                    // An ID missing from the table leaves the cursor after the last row.
                    if (!mCursor.isAfterLast()) {
                        propertyValue = mCursor.getInt(mCursor
                            .getColumnIndex("Value"));
                    }
                }
            }
            // Fetched again after the scan, so that a later call takes the map branch if
            // BarcodeManager has a map by then.
            mMap = BarcodeManager.getMap();
        }
        return propertyValue;
    }
    
    /**
     * A String value is returned as is and a numeric value as decimal text, so 7 gives "7". Any
     * other value, or an ID not in the map, gives "".
     */
    public String getStrValue(int propertyID){
        String propertyValue = "";
        if (!misSupported) {
            return propertyValue;
        }else if (mMap!=null){
            mMap = BarcodeManager.getMap();
            if (mMap.containsKey(propertyID)) {
                Object o = mMap.get(propertyID);
                if (o instanceof String) {
                    propertyValue = (String) o;
                } else if (o instanceof Number) {
                    propertyValue = String.valueOf((Integer) o);
                }
            }
        } else {
            // no cached map: read the value from the property table
            Cursor mCursor = BarcodeManager.getCursor();
            if (mCursor!=null) {
                if (mCursor.getCount()> 0) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        int tid = mCursor.getInt(mCursor.getColumnIndex("Property_ID"));
                        if (tid == propertyID) {
                            break;
                        }
                        mCursor.moveToNext();
                    }
                    // An ID missing from the table leaves the cursor after the last row.
                    if (!mCursor.isAfterLast()) {
                        propertyValue = mCursor.getString(mCursor
                            .getColumnIndex("Str_Value"));
                    }
                }
            }
            mMap = BarcodeManager.getMap();
        }
		return propertyValue;
	}
    
    /**
     * Returns 0 whether or not the service was present and whether or not the remote call threw;
     * only -1 marks the case with no supported properties.
     */
    public int setValue(int propertyID, int value) {
        if (!misSupported) {
            return -1;
        }else {
            try {
                mAIDLService = BarcodeManager.getIAIDLService();
                if (mAIDLService != null) {
                    mAIDLService.setproperty(propertyID, value);
                    // The refresh runs after the remote set, so the next map read reflects the new
                    // value.
                    BarcodeManager.updateMap();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
		return 0;
	}
    /**
     * Same flow as setValue, using the string form of the remote call.
     */
    public int setStrValue(int propertyID, String value) {        
        if (!misSupported) {
            return -1;
        }else {
            try {
                mAIDLService = BarcodeManager.getIAIDLService();
                if (mAIDLService != null) {
                    mAIDLService.setpropertyStr(propertyID, value);
                    BarcodeManager.updateMap();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    
	/**
	 * Returns -1 when nothing is supported or the ID is unlisted, 0 when the cursor is null or
	 * empty, and otherwise the row's Default_Value.
	 */
	public int getDefaultValue(int propertyID) {
		int def = -1;
        if (!misSupported) {
            return def;
        } else if (mSupportProperty.contains(propertyID)){
            def = 0;
            Cursor mCursor = BarcodeManager.getCursor();
            if (mCursor!=null) {
                if (mCursor.getCount()> 0) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        int tid = mCursor.getInt(mCursor.getColumnIndex("Property_ID"));
                        if (tid == propertyID) {
                            break;
                        }
                        mCursor.moveToNext();
                    }
                    def = mCursor.getInt(mCursor.getColumnIndex("Default_Value"));
                }
            }
        }
		return def;
	}
	
	/**
	 * Returns "" when nothing is supported, the ID is unlisted, or the cursor is null or empty;
	 * otherwise it returns the row's Default_Str_Value.
	 */
	public String getDefaultStrValue(int propertyID) {
	    String def = "";
        if (!misSupported) {
            return "";
        } else if (mSupportProperty.contains(propertyID)){
	        Cursor mCursor = BarcodeManager.getCursor();
	        if (mCursor!=null) {
	            if (mCursor.getCount()> 0) {
	                mCursor.moveToFirst();
	                while (!mCursor.isAfterLast()) {
	                    int tid = mCursor.getInt(mCursor.getColumnIndex("Property_ID"));
	                    if (tid == propertyID) {
	                        break;
	                    }
	                    mCursor.moveToNext();
	                }
	                def = mCursor.getString(mCursor.getColumnIndex("Default_Str_Value"));
	            }
	        }
        }
		return def;
	}
	

}
