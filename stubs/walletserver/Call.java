// Part of the stand-in for the wallet's API server: one API request as an endpoint sees it.
package walletserver;

import java.util.HashMap;
import java.util.Map;

/**
 * The request's method, its API path (after "/api/"), its parameters (query string, form body or the
 * text parts of a multipart body), uploaded files, the X-Wallet-Token header and the user that token
 * names (a guest when it names no registered user).
 */
public final class Call {
	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final String token;
	public final State.User user;

	Call(String method, String path, String token, State.User user) {
		this.method = method;
		this.path = path;
		this.token = token;
		this.user = user;
	}

	/** The parameter's value, or "" when it was not sent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}
}
