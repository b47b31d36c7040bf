// Stand-in for the maker's licensed product entry.
package com.ralnoro.util.setinit;

public interface LeasableProduct {
	String getProductName();
}
