// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaPreferences; the framework is not available.
package org.apache.cordova;

/**
 * The &lt;preference&gt; entries of res/xml/config.xml, which the web view takes but nothing reads: none are kept.
 */
public class CordovaPreferences {
}
