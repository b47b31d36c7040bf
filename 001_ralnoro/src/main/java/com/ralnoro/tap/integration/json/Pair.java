/*
 * Mutable key and value holder that passes one parsed table part.
 */
package com.ralnoro.tap.integration.json;

class Pair {
	public String key;
	public Object value;
}
