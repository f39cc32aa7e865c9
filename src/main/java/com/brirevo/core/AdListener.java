/*
 * Lets the app hear an ad's lifecycle. In the tests, a ready call comes before dismissal, and each
 * failed request brings onAdNotAvailable.
 */
package com.brirevo.core;

/**
 * The app's listener of the ad events. Every callback does nothing by default, so an app
 * overrides only the ones it needs.
 */
public abstract class AdListener {

	public void onVideoAdReady() {
	}

	public void onOverlayAdReady() {
	}

	public void onAdNotAvailable() {
	}

	public void onAdDismissed() {
	}

	/**
	 * The tests' recording listener doesn't override this, so its calls never show up there.
	 */
	public void onNoConnection() {
	}
}
