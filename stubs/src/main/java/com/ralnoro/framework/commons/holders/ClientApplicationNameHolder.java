// Stand-in for the maker's per-thread holder of the calling client application's name.
package com.ralnoro.framework.commons.holders;

public final class ClientApplicationNameHolder {
	private static final ThreadLocal<String> HOLDER = new ThreadLocal<>();

	private ClientApplicationNameHolder() {
	}

	public static String get() { return HOLDER.get(); }
	public static void set(String name) { HOLDER.set(name); }
	public static void clear() { HOLDER.remove(); }
}
