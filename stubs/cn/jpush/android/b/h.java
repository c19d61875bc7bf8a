// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback, under the obfuscated name the code
// uses (cn.jpush.android.b.h; the library is not served).
package cn.jpush.android.b;

import java.util.Set;

public interface h {
	/** gotResult(responseCode, alias, tags) */
	void a(int responseCode, String alias, Set<String> tags);
}
