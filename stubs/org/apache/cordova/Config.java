// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.Config; the framework is not available.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/config.xml: &lt;feature name&gt; with &lt;param name="android-package" value=class&gt; (and
 * optional &lt;param name="onload" value="true"&gt;) become plugin entries, &lt;access origin&gt; the whitelist
 * (launch-external="yes" ones excepted). The external whitelist and the preferences are left empty: nothing
 * reads them.
 */
public class Config {
    private static final String TAG = "Config";

    private static List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private static Whitelist whitelist = new Whitelist();

    public static void init(Activity action) {
        pluginEntries = new ArrayList<PluginEntry>();
        whitelist = new Whitelist();
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    // Only feature, param and access tags are read here. Cordova also reads the
                    // content tag for the start page and preference tags.
                    if (tag.equals("feature")) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if (tag.equals("param") && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(name)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if (tag.equals("access")) {
                        String origin = xml.getAttributeValue(null, "origin");
                        if (origin != null && !"yes".equals(xml.getAttributeValue(null, "launch-external"))) {
                            whitelist.addWhiteListEntry(origin);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && xml.getName().equals("feature")) {
                    if (service != null && pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "cannot parse config.xml", e);
        } catch (IOException e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    public static List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public static Whitelist getWhitelist() {
        return whitelist;
    }

    /**
     * Gives a new, empty whitelist on every call, unlike Cordova, which fills it with the
     * launch-external origins from config.xml.
     */
    public static Whitelist getExternalWhitelist() {
        return new Whitelist();
    }

    /**
     * Always empty here, unlike Cordova, which fills the preferences from config.xml.
     */
    public static CordovaPreferences getPreferences() {
        return new CordovaPreferences();
    }
}
