// Stand-in for the app store's licensing policy type: the stand-in checker never asks it.
package com.google.android.vending.licensing;

public interface Policy {
	/**
	 * The library gives NOT_LICENSED another value and also declares allowAccess and
	 * processServerResponse.
	 */
	int NOT_LICENSED = 1;
}
