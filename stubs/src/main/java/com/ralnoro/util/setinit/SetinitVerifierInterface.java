// Stand-in for the maker's licence (SETINIT) verifier: the licence's expiry, warning period and licensed products.
package com.ralnoro.util.setinit;

import java.util.Date;

public interface SetinitVerifierInterface {
	Date getExpirationDate();

	int getWarningPeriod();

	LeasableProduct[] getLicensedProducts();

	Date getProductExpirationDate(LeasableProduct product) throws ProductSetinitException;
}
