/*
 * Saves a map of setting names to string values as an XML backup, and reads such a backup back
 * into a map. createXML writes a settings root holding one property element per entry, each with
 * name and value attributes, in the LinkedHashMap's iteration order. parser walks the same shape
 * with a pull parser and requires it at each step, so the two methods must agree on element and
 * attribute names.
 */
package com.ralvotec.scannersdk;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes and reads the settings backup: one property element a setting, with its name and value,
 * in the order of the map.
 */
public class XmlProvider {
    private static final String ROOT = "settings";
    private static final String PROPERTY = "property";

    /**
     * Returns 0 when the file is written, and -1 when it cannot be.
     */
    public static int createXML(LinkedHashMap<String, String> map, String file) {
        // try-with-resources closes the stream even when the serializer throws. An IOException
        // from opening, writing or closing becomes the -1 result, and FileOutputStream truncates
        // any existing file first.
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                serializer.startTag(null, PROPERTY);
                serializer.attribute(null, "name", entry.getKey());
                serializer.attribute(null, "value", entry.getValue());
                serializer.endTag(null, PROPERTY);
            }
            serializer.endTag(null, ROOT);
            serializer.endDocument();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Throws when the file is missing or is not such a backup.
     */
    public static HashMap<String, String> parser(String file) throws IOException, XmlPullParserException {
        HashMap<String, String> map = new HashMap<String, String>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, ROOT);
            // nextTag skips whitespace between elements. The loop ends at the first end tag, which
            // must then close settings, so an empty settings element yields an empty map.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, PROPERTY);
                // A repeated name keeps the last value read, and a missing attribute is stored as
                // null.
                map.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                // Moves to the element's end tag, so a property element that holds text or child
                // elements fails here.
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, PROPERTY);
            }
            parser.require(XmlPullParser.END_TAG, null, ROOT);
        }
        return map;
    }
}
