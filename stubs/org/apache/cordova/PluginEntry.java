// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.PluginEntry; the framework is not available.
package org.apache.cordova;

/**
 * One &lt;feature&gt; of res/xml/config.xml: the service name the page uses and the plugin class behind it.
 */
public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
