// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaPreferences; the framework is not available.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

/**
 * The &lt;preference name value&gt; entries of res/xml/config.xml.
 */
public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<String, String>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(), value);
    }
}
