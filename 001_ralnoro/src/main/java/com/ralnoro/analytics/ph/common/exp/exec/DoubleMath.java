/*
 * Measures the floating-point radix and machine epsilon once, at class load, by repeated doubling
 * and division, and offers a relative-tolerance equality test for doubles.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

public final class DoubleMath {
	private static final int _radix;
	private static final double _machinePrecision;
	private static final double _defaultNumericalPrecision;
	private static final double MACEPS = 1.1102230246251564e-16;
	static {
		_radix = computeRadix();
		// Must follow the radix step because computeMachinePrecision divides by _radix.
		_machinePrecision = computeMachinePrecision();
		_defaultNumericalPrecision = Math.sqrt(_machinePrecision);
	}

	/** Determines the radix of the floating-point representation. */
	private static int computeRadix() {
		double a, tmp2;
		double b, tmp1;
		a = 1.0D;
		do {
			// Doubles a until a+1 rounds back to a, so a reaches the first power of two where
			// units are lost.
			a += a;
			tmp1 = a + 1;
			tmp2 = tmp1 - a;
		} while (tmp2 - 1 != 0);

		b = 1.0D;
		int radix = 0;
		while (radix == 0) {
			b += b;
			tmp1 = a + b;
			// b grows until a+b moves off a; that gap equals the radix.
			radix = (int) (tmp1 - a);
		}
		return radix;
	}

	/** Finds the largest power of the inverse radix whose sum with 1 no longer differs from 1. */
	private static double computeMachinePrecision() {
		double macheps, tmp;
		double beta = _radix;
		double betain = 1 / beta;

		macheps = 1;
		tmp = 1 + macheps;
		while (tmp - 1 != 0) {
			macheps *= betain;
			tmp = 1 + macheps;
		}
		return macheps;
	}

	public static boolean equals(double x, double y) {
		return equals(x, y, MACEPS);
	}

	private static boolean equals(double fm, double sm, double epsilon) {
		// Tolerance scales with the larger magnitude: comparing 1.0 and 1.0+1e-14 gives about
		// 1.1e-13, so they count as equal.
		double max = 1000 * epsilon * Math.max(Math.abs(fm), Math.abs(sm));

		return (Math.abs(fm - sm) <= max);
	}
}
