// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.Whitelist; the framework is not available.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The &lt;access origin&gt; entries of res/xml/config.xml: which URLs stay in the web view.
 */
public class Whitelist {
    private final List<Pattern> patterns = new ArrayList<Pattern>();

    /** Adds an origin such as "*", "http://host" or "http://*.host/*". */
    public void addWhiteListEntry(String origin) {
        // Here "*" passes only http and https URLs; Cordova's whitelist then passes every URL.
        if ("*".equals(origin)) {
            patterns.add(Pattern.compile("https?://.*"));
        } else {
            patterns.add(Pattern.compile(("\\Q" + origin + "\\E").replace("*", "\\E.*\\Q") + ".*"));
        }
    }

    public boolean isUrlWhiteListed(String url) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }
}
