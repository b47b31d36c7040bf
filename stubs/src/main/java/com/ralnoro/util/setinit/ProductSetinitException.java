// Stand-in for the maker's failure to read a product's licence.
package com.ralnoro.util.setinit;

import com.ralnoro.util.ChainedException;

public class ProductSetinitException extends ChainedException {
	private static final long serialVersionUID = 1L;

	public ProductSetinitException(String message) {
		super(message);
	}
}
