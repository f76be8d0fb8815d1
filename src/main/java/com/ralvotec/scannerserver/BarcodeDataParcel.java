/*
 * Carries a BarcodeDataEx across a Binder call. writeToParcel writes nine fields in a fixed order,
 * and CREATOR reads them back in that same order straight into the constructor, so the two
 * sequences must change together.
 */
package com.ralvotec.scannerserver;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvotec.scannersdk.BarcodeDataEx;

/**
 * The extended data of the last read, as the scanner service hands it over AIDL. The fields are
 * those of BarcodeDataEx's nine-argument constructor, written and read in that order.
 */
public class BarcodeDataParcel implements Parcelable {
    private final BarcodeDataEx mData;

    public BarcodeDataParcel(BarcodeDataEx data) {
        this.mData = data;
    }

    public BarcodeDataEx toBarcodeDataEx() {
        return mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel keeps no field names, only order. Swapping two writes of the same type, such as
        // the two int arrays or the two strings, would misassign values with no error.
        dest.writeString(mData.getText());
        dest.writeInt(mData.getCodeID());
        dest.writeByteArray(mData.getRawData());
        dest.writeIntArray(mData.getSymbolAreaX());
        dest.writeIntArray(mData.getSymbolAreaY());
        dest.writeInt(mData.getOpticonId());
        dest.writeString(mData.getAimId());
        dest.writeInt(mData.getImageType());
        dest.writeByteArray(mData.getImageRaw());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarcodeDataParcel> CREATOR = new Creator<BarcodeDataParcel>() {
        @Override
        public BarcodeDataParcel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the same order as the
            // writes above.
            return new BarcodeDataParcel(new BarcodeDataEx(in.readString(), in.readInt(), in.createByteArray(),
                in.createIntArray(), in.createIntArray(), in.readInt(), in.readString(), in.readInt(),
                in.createByteArray()));
        }

        @Override
        public BarcodeDataParcel[] newArray(int size) {
            return new BarcodeDataParcel[size];
        }
    };
}
