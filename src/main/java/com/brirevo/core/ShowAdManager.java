/*
 * Coordinates the ad lifecycle from one process-wide instance. requestAdWithExtras asks the data
 * engine for a VAST tag, and fetchVast parses it on an io thread and stores the parsed result on
 * the application. A main-thread subscriber then reports a video ad, an overlay ad or no ad to
 * both listeners. When that yields nothing and the extras carry a callback URL, tryCallback
 * repeats the fetch and parse once against that URL. A later showAd renders the stored result into
 * a FrameLayout or a full-screen activity, but only within five minutes of loading; the static
 * requestInProgress flag drops overlapping requests until a notify method clears it.
 */
package com.brirevo.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.enums.AppSettingsString;
import com.brirevo.core.util.BrirevoSettingsHelper;
import com.brirevo.core.util.DisplayUtils;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.VMLog;
import com.brirevo.core.vast.VastAdView;
import com.brirevo.core.vast.VastParser;
import com.brirevo.core.vast.VastVideoPlayerActivity;

import java.util.Date;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Manager controlling showing of the ads.
 */
public class ShowAdManager {

	private static final String TAG = ShowAdManager.class.getName();

	private Context context;
	private String packageName;

	private String publisherId;
	private FrameLayout adContainer;
	/**
	 * Listener that renderVastView last registered on the root view's tree observer, kept so the
	 * next render can remove it before adding its own.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private AdListener adListener;
	/**
	 * Receives every event right after adListener; either listener may be null and is then
	 * skipped.
	 */
	private AdListener secondaryAdListener;

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private volatile static ShowAdManager instance;
	/**
	 * Static, set when a request starts and cleared only by the notify methods; while it is true,
	 * further requestAdWithExtras calls return without any listener callback.
	 */
	private static boolean requestInProgress = false;

	/**
	 * Get singleton instance of the ShowAdManager.
	 *
	 * @return Singleton instance of the ShowAdManager
	 */
	public static ShowAdManager getInstance() {
		if (instance == null) {
			synchronized (ShowAdManager.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new ShowAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before any other call, because every path uses this context. It also resets
	 * adContainer to null, so setAdContainer has to be called after init.
	 */
	public void init(Context context, String publisherId) {
		this.context = context;
		this.publisherId = publisherId;
		this.packageName = context.getPackageName();
		this.adContainer = null;
	}

	public void setAdContainer(FrameLayout adContainer) {
		this.adContainer = adContainer;
	}

	/**
	 * Set primary listener of the ad events.
	 *
	 * @param adListener Instance of listener to provide to the library
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Set secondary listener of the ad events.
	 *
	 * @param secondaryAdListener Instance of listener to provide to the library
	 */
	public void setSecondaryAdListener(AdListener secondaryAdListener) {
		this.secondaryAdListener = secondaryAdListener;
	}

	/**
	 * Run an asynchronous process of requesting an ad.
	 */
	public void requestAd() {
		requestAdForUrl(null);
	}

	/**
	 * Request ad with the provided callbackUrl.
	 * @param callbackUrl Optional callback URL
	 */
	public void requestAdForUrl(String callbackUrl) {
		requestAdWithExtras(callbackUrl, null);
	}

	/**
	 * Request ad with the provided parameters
	 * @param callbackUrl Optional callback URL
	 * @param showExtras Optional set of video properties
	 */
	public void requestAdWithExtras(String callbackUrl, Bundle showExtras) {
		FileLogger.appendLog(context, "ShowAdManager.requestAd()");
		// A null or placeholder publisher id ends here with onAdNotAvailable.
		if (!isPublisherIdSet()) {
			return;
		}

		if (showExtras == null) {
			showExtras = new Bundle();
		}

		// Null ids have already returned above, so only an empty string is swapped for the stored
		// default token.
		if (publisherId == null || publisherId.isEmpty())
			publisherId = AppSettingsLoader.getSettings(context).getStringSetting(AppSettingsString.DEFAULT_TOKEN);
		
		// A request that arrives while one is running is dropped silently. The callback URL is
		// stored even when null, so hasCallbackUrl can look for it if the tag fails.
		if (!requestInProgress) {
			requestInProgress = true;
			showExtras.putString("KEY_CALLBACK_URL", callbackUrl);
			loadVastTag(showExtras);
		}
	}

	/**
	 * Fallback after the primary tag fails: a non-empty callback URL gets one more attempt through
	 * tryCallback, and anything else ends the request with onAdNotAvailable.
	 */
	private void showVastOrCallback(Bundle showExtras) {
		if (hasCallbackUrl(showExtras)) {
			tryCallback(showExtras);
		}
		else {
			notifyAdNotAvailable();
		}
	}

	/**
	 * showExtras must be non-null; it carries the request parameters and also the callback URL for
	 * the fallback.
	 */
	public void loadVastTag(final Bundle showExtras) {
		FileLogger.appendLog(context, "ShowAdManager.vastTag()");

		int[] screenSize = DisplayUtils.getScreenSize(context);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		// Only missing dimensions are filled from the screen size: with KEY_PLAYER_WIDTH 640
		// supplied on a 1080x1920 screen, the request goes out with 640 and 1920.
		if( !showExtras.containsKey( "KEY_PLAYER_WIDTH" ) )
			showExtras.putInt( "KEY_PLAYER_WIDTH", screenWidth );

		if( !showExtras.containsKey( "KEY_PLAYER_HEIGHT" ) )
			showExtras.putInt( "KEY_PLAYER_HEIGHT", screenHeight );

		BrirevoApplication app = BrirevoApplication.getInstance(context);
		// fetchVast parses the tag on an io thread, and results are observed on the main thread so
		// listener callbacks and any autoplay view work run there.
		app.getDataEngine().requestVastTag(publisherId, packageName, showExtras)
				.flatMap(new Func1<String, Observable<VastParser>>() {
					@Override
					public Observable<VastParser> call(final String vastTag) {
						FileLogger.appendLog(context, "[rx.onNext] dataEngine.vastTag(): " + vastTag);
						return fetchVast(vastTag)
								.subscribeOn(Schedulers.io())
								.observeOn(Schedulers.io());
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<VastParser>() {
					@Override
					public void onCompleted() {
						// nothing to do
					}

					@Override
					public void onError(Throwable e) {
						FileLogger.appendLog(context, "[rx.onError] dataEngine.vastTag(): " + e.getMessage());
						// A failed tag request or parse takes the same fallback as an empty
						// result.
						showVastOrCallback(showExtras);
					}

					@Override
					public void onNext(VastParser vastParser) {
						FileLogger.appendLog(context, "[rx.onNext] dataEngine.vastTag(), vastManager: " + vastParser);
						// fetchVast emits null when parsing fails or finds no creative, so null
						// and creative-less results both fall back; a linear creative wins over a
						// non-linear one when both exist.
						if (vastParser != null) {
							if (vastParser.getLinearCreativeId() != null) {
								notifyVideoAdReady();
							}
							else if (vastParser.getNonLinearCreativeId() != null) {
								notifyOverlayAdReady();
							}
							else {
								FileLogger.appendLog(context, "no linear or nonlinear");
								showVastOrCallback(showExtras);
							}
						} else {
							FileLogger.appendLog(context, "vastManager == null");
							showVastOrCallback(showExtras);
						}
						// Unsubscribing after the first result keeps one request from notifying
						// listeners twice.
						unsubscribe();
					}
				});
	}

	/**
	 * Same fetch-and-parse chain as loadVastTag, but against the callback URL in showExtras. Every
	 * failure ends with onAdNotAvailable and never retries, so one request makes at most two
	 * attempts.
	 */
	public void tryCallback(Bundle showExtras) {
		FileLogger.appendLog(context, "ShowAdManager.tryCallback()");

		BrirevoApplication app = BrirevoApplication.getInstance(context);
		app.getDataEngine().fetchCallbackBody(showExtras)
				.flatMap(new Func1<String, Observable<VastParser>>() {
					@Override
					public Observable<VastParser> call(final String vastTag) {
						FileLogger.appendLog(context, "[rx.onNext] dataEngine.tryCallback(): " + vastTag);
						return fetchVast(vastTag)
								.subscribeOn(Schedulers.io())
								.observeOn(Schedulers.io());
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<VastParser>() {
					@Override
					public void onCompleted() {
						// nothing to do
					}

					@Override
					public void onError(Throwable e) {
						FileLogger.appendLog(context, "[rx.onError] dataEngine.tryCallback(): " + e.getMessage());
						notifyAdNotAvailable();
					}

					@Override
					public void onNext(VastParser vastParser) {
						FileLogger.appendLog(context, "[rx.onNext] dataEngine.tryCallback(), vastManager: " + vastParser);
						if (vastParser != null) {
							if (vastParser.getLinearCreativeId() != null) {
								notifyVideoAdReady();
							}
							else if (vastParser.getNonLinearCreativeId() != null) {
								notifyOverlayAdReady();
							}
							else {
								FileLogger.appendLog(context, "no linear or nonlinear");
								notifyAdNotAvailable();
							}
						} else {
							FileLogger.appendLog(context, "vastManager == null");
							notifyAdNotAvailable();
						}
						unsubscribe();
					}
				});
	}

	/**
	 * A missing bundle, a missing key, null and the empty string all count as having no callback
	 * URL.
	 */
	private static boolean hasCallbackUrl(Bundle showExtras) {
		String callbackUrl = null;
		if (showExtras != null) {
			callbackUrl = showExtras.getString("KEY_CALLBACK_URL");
		}
		VMLog.d("hasCallbackURL = " + (callbackUrl != null && !callbackUrl.isEmpty()));
		return callbackUrl != null && !callbackUrl.isEmpty();
	}

	/**
	 * Show the ad in the given container, or in a separate activity when
	 * the container is null.
	 *
	 * @param adContainer container for the ad view
	 * @param autoPlay autoPlay flag
	 */
	public void showAd(FrameLayout adContainer, boolean autoPlay) {
		// Unlike isPublisherIdSet, this check only warns with a toast and does not notify
		// listeners; null ids return here, so the next check only replaces an empty id.
		if (publisherId == null || publisherId.equals("PUT_PUBLISHER_ID_HERE")) {
			Log.w(TAG, "Please set up your PUBLISHER_ID!");
			Toast.makeText(context, "Please set up your PUBLISHER_ID!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (publisherId == null || publisherId.isEmpty())
			publisherId = AppSettingsLoader.getSettings(context).getStringSetting(AppSettingsString.DEFAULT_TOKEN);

		// The show time is recorded before startVastAd, even when canShowVast turns out false and
		// nothing is displayed.
		recordShowAdTime();
		startVastAd(adContainer, autoPlay);
	}

	/**
	 * Uses the container from setAdContainer; if that is null, the ad opens in
	 * VastVideoPlayerActivity instead.
	 */
	public void showAdInContainer() {
		showAd(adContainer, true);
	}

	public void showAdInLayout(FrameLayout adContainer) {
		showAd(adContainer, true);
	}

	/**
	 * Pauses only VastAdView instances that are direct children; other views and deeper
	 * descendants are left alone, and a null container does nothing.
	 */
	public static void pauseVastViews(FrameLayout container) {
		if (container == null)
			return;

		if (container.getChildCount() > 0) {
			for (int i = 0, n = container.getChildCount(); i < n; i++) {
				View child = container.getChildAt(i);
				if (child instanceof VastAdView) {
					((VastAdView) child).pause();
				}
			}
		}
	}

	/**
	 * Mirror of pauseVastViews, calling play on the same direct children.
	 */
	public static void resumeVastViews(FrameLayout container) {
		if (container == null)
			return;

		if (container.getChildCount() > 0) {
			for (int i = 0, n = container.getChildCount(); i < n; i++) {
				View child = container.getChildAt(i);
				if (child instanceof VastAdView) {
					((VastAdView) child).play();
				}
			}
		}
	}

	/**
	 * Rejects only null and the literal placeholder; an empty id passes and is replaced by the
	 * default token later.
	 */
	private boolean isPublisherIdSet() {
		if (publisherId == null || publisherId.equals("PUT_PUBLISHER_ID_HERE")) {
			Log.w(TAG, "Please set up your PUBLISHER_ID!");
			Toast.makeText(context, "Please set up your PUBLISHER_ID!", Toast.LENGTH_SHORT).show();
			notifyAdNotAvailable();
			return false;
		}
		return true;
	}

	private void recordShowAdTime() {
		getSettingsHelper().setLastShowAdTime(new Date().getTime());
	}

	private void recordVastLoadTime() {
		getSettingsHelper().setVastLoadTime(new Date().getTime());
	}

	/**
	 * A stored parser stays fresh for 300,000 ms after recordVastLoadTime: loaded at 1,000,000 ms,
	 * it can be shown until just before 1,300,000 ms.
	 */
	private boolean isVastCached() {
		return BrirevoApplication.getInstance(context).getVastObject() != null &&
				getSettingsHelper().getVastLoadTime() + 300 * 1000 > new Date().getTime();
	}

	// === Notify clients =====================================================

	public void notifyAdNotAvailable() {
		// The flag is cleared before the listeners run, so a listener can start a new request from
		// inside its callback.
		requestInProgress = false;

		if (adListener != null) {
			adListener.onAdNotAvailable();
		}

		if (secondaryAdListener != null) {
			secondaryAdListener.onAdNotAvailable();
		}
	}

	private void notifyVideoAdReady() {
		// Recording the load time starts the five-minute window that canShowVast checks.
		recordVastLoadTime();
		requestInProgress = false;

		if (adListener != null) {
			adListener.onVideoAdReady();
		}

		if (secondaryAdListener != null) {
			secondaryAdListener.onVideoAdReady();
		}

		// With autoplay enabled, the ad is shown at once in the container from setAdContainer, or
		// in VastVideoPlayerActivity when that container is null.
		if (getSettingsHelper().getAdAutoplayEnabled()) {
			showAdInLayout(adContainer);
		}
	}

	private void notifyOverlayAdReady() {
		recordVastLoadTime();
		requestInProgress = false;

		if (adListener != null) {
			adListener.onOverlayAdReady();
		}

		if (secondaryAdListener != null) {
			secondaryAdListener.onOverlayAdReady();
		}

		if( getSettingsHelper().getAdAutoplayEnabled() ) {
			showAdInLayout( adContainer );
		}
	}

	public void notifyAdDismissed() {
		// The show time is recorded again here, so the last show time reflects when the ad was
		// dismissed.
		recordShowAdTime();
		requestInProgress = false;

		if (adListener != null) {
			adListener.onAdDismissed();
		}

		if (secondaryAdListener != null) {
			secondaryAdListener.onAdDismissed();
		}
	}

	// ========================================================================

	private void launchVastActivity(VastParser vastParser) throws Exception {
		VastVideoPlayerActivity.start(context, vastParser, true);
	}

	/**
	 * Replaces everything in the container with one new VastAdView and starts playback.
	 */
	private void renderVastView(VastParser vastParser, final FrameLayout container, boolean autoPlay) {
		final VastAdView vastAdView = new VastAdView(context, vastParser, autoPlay, true);
		container.removeAllViews();
		container.addView(vastAdView);
		final View rootView = container.getRootView();
		final ViewTreeObserver observer = rootView.getViewTreeObserver();
		// On every global layout of the root, the ad view is raised above its siblings and the
		// root is redrawn, so later layout changes do not cover it.
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				vastAdView.bringToFront();
				rootView.invalidate();
			}
		};
		// The previous render's listener is removed before the new one is stored and added, so
		// renders on the same root leave only one such listener registered.
		observer.removeGlobalOnLayoutListener(this.layoutListener);
		this.layoutListener = layoutListener;
		observer.addOnGlobalLayoutListener(layoutListener);

		vastAdView.play();
	}

	/**
	 * When canShowVast is false, nothing is shown and no listener is told; exceptions from
	 * rendering or starting the activity are logged and swallowed.
	 */
	private void startVastAd(FrameLayout container, boolean autoplay) {
		try {
			if (canShowVast()) {
				VastParser vastParser = BrirevoApplication.getInstance(context).getVastObject();
				if (container != null) {
					renderVastView(vastParser, container, autoplay);
				}
				else {
					launchVastActivity(vastParser);
				}
			}
		}
		catch (Exception e) {
			FileLogger.appendLog(context, "[Failed startVastAd]");
			VMLog.e(e.getMessage(), e);
		}
	}

	/**
	 * isVastCached runs first and requires a stored parser, so the short-circuit keeps a null
	 * parser from being dereferenced.
	 */
	boolean canShowVast() {
		VastParser vastParser = BrirevoApplication.getInstance(context).getVastObject();
		return isVastCached() && (vastParser.getLinearCreativeId() != null || vastParser.getNonLinearCreativeId() != null);
	}

	void setAdAutoplayEnabled(boolean adAutoplayEnabled) {
		getSettingsHelper().setAdAutoplayEnabled(adAutoplayEnabled);
	}

	private BrirevoSettingsHelper getSettingsHelper() {
		return BrirevoApplication.getInstance(context).getSettingsHelper();
	}

	/**
	 * Parsing runs lazily on subscription. A result with a linear or non-linear creative becomes
	 * the app's VAST object for showAd; otherwise the stored ad spec is deleted and null is
	 * emitted, which the subscribers treat as no ad.
	 */
	private Observable<VastParser> fetchVast(final String vastTag) {

		return Observable.fromCallable(new Callable<VastParser>() {
			@Override
			public VastParser call() throws Exception {
				BrirevoApplication app = BrirevoApplication.getInstance(context);
				VastParser vastParser = new VastParser(context);
				if (vastParser.parseVast(vastTag)) {
					if (vastParser.getLinearCreativeId() != null || vastParser.getNonLinearCreativeId() != null) {
						FileLogger.appendLog(context, "VAST parsing successful!");
						app.setVastObject(vastParser);
						return vastParser;
					}
					else {
						FileLogger.appendLog(context, "VAST parsing finished: no linear or nonlinear");
						app.deleteAdSpec();
						return null;
					}
				}
				else {
					FileLogger.appendLog(context, "VAST parsing failed");
					app.deleteAdSpec();
					return null;
				}
			}
		});
	}

}
