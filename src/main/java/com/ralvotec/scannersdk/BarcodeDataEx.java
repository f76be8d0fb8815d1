/*
 * Holds one decoded barcode: its text, code ID, raw bytes, symbol-area coordinate arrays, AIM ID
 * string and an optional image. The constructors only store what they are given, and the getters
 * return the stored arrays themselves. getBitmapImage turns the image bytes into a Bitmap,
 * choosing how by mImageType.
 */
package com.ralvotec.scannersdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

public class BarcodeDataEx {
    private String mResult;
    private int mId;
    private byte[] mRaw;
    private int[] mSymbolAreaX;
    private int[] mSymbolAreaY;
    private int mOpticonId;
    private String mAimId;
    private int mImageType;
    private byte[] mImageRaw;

    public byte[] getRawData() {
        return this.mRaw;
    }
    public BarcodeDataEx(String res, int id) {
        this.mResult = res;
        this.mId = id;
    }

    public BarcodeDataEx(String res, int id, byte[] raw) {
        this.mResult = res;
        this.mId = id;
        this.mRaw = raw;
    }

    public BarcodeDataEx(String res, int id, byte[] raw, int[] symbolAreaX, int[] symbolAreaY, int opticonId,
                         String aimId, int imageType, byte[] imageRaw) {
        this.mResult = res;
        this.mId = id;
        this.mRaw = raw;
        this.mSymbolAreaX = symbolAreaX;
        this.mSymbolAreaY = symbolAreaY;
        this.mOpticonId = opticonId;
        this.mAimId = aimId;
        this.mImageType = imageType;
        this.mImageRaw = imageRaw;
    }

    public String getText() {
        return this.mResult;
    }

    public int getCodeID() {
        return this.mId;
    }

    public int[] getSymbolAreaX() { return this.mSymbolAreaX; }

    public int[] getSymbolAreaY() { return this.mSymbolAreaY; }

    public int getOpticonId() { return this.mOpticonId; }

    public String getAimId() { return this.mAimId; }

    public int getImageType() { return this.mImageType; }

    public byte[] getImageRaw() { return this.mImageRaw; }

    /**
     * Only the nine-argument constructor sets the image type and bytes; with the others mImageType
     * is 0 and mImageRaw is null, and the result is null.
     */
    public Bitmap getBitmapImage(){
        Bitmap bitmap = null;
        if (mImageRaw == null) {
            return bitmap;
        }
        switch (mImageType) {
            case 0: { //raw 640x480 image, every second byte used as grey level
                // 640*480*4 = 1,228,800 bytes, four per ARGB_8888 pixel. Pixels beyond the
                // supplied data stay zero.
                byte[] bitmapData = new byte[640*480*4];

                // Starting at 1 and stepping by 2 reads only the odd-indexed bytes.
                for (int i = 1; i < mImageRaw.length;i+=2) {
                    // (i / 2) * 4 puts each used byte at the start of its own pixel: i=1 gives 0,
                    // i=3 gives 4, and i=5 gives 8.
                    int dataCount = i / 2 * 4;
                    bitmapData[dataCount] = mImageRaw[i];
                    bitmapData[dataCount+1] = mImageRaw[i];
                    bitmapData[dataCount+2] = mImageRaw[i];
                    // Each pixel's fourth byte is the same constant, while the first three bytes
                    // repeat the grey value.
                    bitmapData[dataCount+3] = (byte) 0xf0;
                }
                bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                // The buffer's bytes are copied into the bitmap's pixels in order.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bitmapData));

                break;
            }
            // Type 1 has no body and falls through to the decode for type 3.
            case 1:

            case 3: { //encoded image data
                // decodeByteArray returns null when the bytes cannot be decoded.
                bitmap = BitmapFactory.decodeByteArray(mImageRaw, 0, mImageRaw.length);
                break;
            }
            // Type 2, and any value without a case, leaves the result null.
            case 2: {
                break;
            }
        }

        return bitmap;
    }
}
