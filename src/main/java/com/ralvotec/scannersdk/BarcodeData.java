/*
 * Holds one decoded barcode's text and code ID. Raw bytes are set only by the three-argument
 * constructor; otherwise getRawData returns null.
 */
package com.ralvotec.scannersdk;

public class BarcodeData {
	private String mResult;
	private int mId;
	private byte[] mRaw;
	public byte[] getRawData() {
		return this.mRaw;
	}
	public BarcodeData(String res, int id) {
		this.mResult = res;
		this.mId = id;
	}
	public BarcodeData(String res, int id, byte[] raw) {
		this.mResult = res;
		this.mId = id;
		this.mRaw = raw;
	}
	public String getText() {
		return this.mResult;
	}
	public int getCodeID() {
		return this.mId;
	}
}
