package com.ralvotec.scannersdk;

/**
 * IDs of the scanner service's properties. Every field must be a static int: BarcodeManager reads
 * them all by reflection, and the name decides what enableAllSymbologies, disableAllSymbologies
 * and the backup do with each.
 */
public class PropertyID {
    public static final int GOOD_READ_BEEP_ENABLE = 16;
    public static final int CODE128_ENABLE = 257;
    public static final int CODE128_ENABLE_CHECK_CHAR = 258;
    public static final int UPC_EXT_ENABLE = 259;
    public static final int COMPOSITE_LINK_FLAG = 260;
    public static final int POSTAL_ENABLE = 290;
    public static final int DATA_PREFIX = 512;
    public static final int DOTCODE_ENABLE = 14596;
    public static final int OCR_FONT_A = 15361;
    public static final int OCR_FONT_B = 15362;
    public static final int OCR_FONT_MICR = 15363;
    public static final int OCR_TEMPLATE = 15364;
}
