// Stand-in for the scanner service's content provider, which lists the scan engine's properties.
// These machines have no such device: this plain replacement is written from the SDK's reads.
package com.ralvotec.scannerserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * content://com.ralvotec.scannerserver/Property: a row for each property, with its current value
 * from the table that ScannerService writes.
 */
public class PropertyProvider extends ContentProvider {
    private static final String[] COLUMNS = {"Property_ID", "Value_Type", "Min", "Max", "Value", "Str_Value",
                                             "Default_Value", "Default_Str_Value"};

    @Override
    public boolean onCreate() {
        ScannerService.resetValues();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"Property".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int[] p : ScannerService.PROPERTIES) {
            Object value = ScannerService.values.get(p[0]);
            boolean isString = p[1] == 2;
            cursor.addRow(new Object[] {p[0], p[1], p[2], p[3], isString ? 0 : value, String.valueOf(value),
                                        p[4], isString ? ScannerService.DEFAULT_STR : String.valueOf(p[4])});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
