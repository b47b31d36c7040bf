// Stand-in for the maker's per-thread holder of the current session id.
package com.ralnoro.framework.commons.holders;

public final class SessionHolder {
	private static final ThreadLocal<String> HOLDER = new ThreadLocal<>();

	private SessionHolder() {
	}

	public static String get() { return HOLDER.get(); }
	public static void set(String sessionId) { HOLDER.set(sessionId); }
	public static void clear() { HOLDER.remove(); }
}
