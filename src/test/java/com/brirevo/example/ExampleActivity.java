/*
 * Minimal host activity: onCreate makes a FrameLayout the content view, initialises the
 * ShowAdManager singleton with a publisher id, gives it the container and a listener, and then
 * requests an ad. The ad and its callbacks therefore have a container and a listener to reach.
 * Every callback is printed and stored in lastCall, which ExampleRunner polls.
 */
package com.brirevo.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.brirevo.core.AdListener;
import com.brirevo.core.ShowAdManager;

/**
 * The shortest host app: a FrameLayout that the SDK fills with its ad.
 */
public class ExampleActivity extends Activity {

	/** The listener's last call, for the runner to wait on. */
	public volatile String lastCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout adContainer = new FrameLayout(this);
		setContentView(adContainer);

		ShowAdManager ads = ShowAdManager.getInstance();
		ads.init(this, "example-publisher");
		ads.setAdContainer(adContainer);
		ads.setAdListener(new AdListener() {
			@Override
			public void onVideoAdReady() {
				report("onVideoAdReady");
			}

			@Override
			public void onOverlayAdReady() {
				report("onOverlayAdReady");
			}

			@Override
			public void onAdNotAvailable() {
				report("onAdNotAvailable");
			}

			@Override
			public void onAdDismissed() {
				report("onAdDismissed");
			}

			@Override
			public void onNoConnection() {
				report("onNoConnection");
			}
		});
		ads.requestAd();
	}

	private void report(String call) {
		System.out.println("listener: " + call);
		lastCall = call;
	}
}
