/*
 * Reads the key and value pairs of an XML resource once into a static map and serves lookups from
 * it. load walks the parser's events, remembering the current tag and the last key text, and files
 * each value under that key. A missing key reads as an empty string.
 */
package com.example.hmo.bns.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.example.hmo.bns.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** Remote settings, read from the defaults that ship with the app (res/xml/remote_config_defaults). Never null. */
public class FirebaseValues {

    private static Map<String, String> values;

    public static String getValue(String key, Context context) {
        String value = load(context).get(key);
        return value == null ? "" : value;
    }

    /** The value of key, or defaultValue when the key has no value. */
    public static String getValue(String key, Context context, String defaultValue) {
        String value = getValue(key, context);
        // With value "" and default "x" the result is "x"; a null default leaves "" as is.
        return !value.isEmpty() || defaultValue == null ? value : defaultValue;
    }

    private static synchronized Map<String, String> load(Context context) {
        if (values != null) return values;
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults)) {
            String tag = "", key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // Each entry starts with no key, so a value without a key is dropped rather
                    // than filed under the previous entry's key.
                    if (tag.equals("entry")) key = null;
                } else if (event == XmlPullParser.TEXT && tag.equals("key")) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && tag.equals("value") && key != null) {
                    read.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the tag keeps whitespace between elements from being read as a key
                    // or value.
                    tag = "";
                }
            }
        } catch (Exception e) {
            // The pairs read so far are returned but not kept, so the next call parses again.
            return read;
        }
        values = read;
        return values;
    }
}
