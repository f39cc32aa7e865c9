/*
 * Acts as the root container for one VAST ad: it builds the linear video, nonlinear overlay and
 * companion children plus progress, skip, play and close controls, and it sends tracking beacons.
 * Both constructors follow the same sequence: pick children from the ad format string, add the
 * progress bar and skip button, hide the controls, prepare the player and add a play button when
 * auto-play is off, and then fetch the AdRepository used for beacons. Children report back through
 * listener callbacks, which update the skip button text, show the close or progress controls,
 * track errors or dismiss the ad. play and pause are the outside entry points, and closeAd
 * notifies ShowAdManager and empties the parent container. Fullscreen transitions are detected on
 * each measure pass and forwarded to the linear view.
 */
package com.brirevo.core.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brirevo.core.BrirevoApplication;
import com.brirevo.core.R;
import com.brirevo.core.ShowAdManager;
import com.brirevo.core.api.AdRepository;
import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.enums.AppSettingBoolean;
import com.brirevo.core.util.DisplayUtils;
import com.brirevo.core.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the root view of the Vast Ad which contains all other views
 * such as VideoView, CompanionView, NonLinearView, ...
 */
public class VastAdView extends FrameLayout {
	private static final String TAG = VastAdView.class.getName();
	private ProgressBar progressBar;
	private LinearAdView linearView;
	/**
	 * Last fullscreen state seen by updateFullScreenState, so beacons fire on transitions only,
	 * not on every measure.
	 */
	private boolean fullScreen = false;
	/**
	 * Selects the on-load or mid-roll close-after-show setting; the Intent constructor never sets
	 * it, so it stays false there.
	 */
	private boolean isOnLoad;
	/**
	 * When false, a play button is added and play only resumes, never starts, the video.
	 */
	private boolean autoPlay;

	private NonLinearAdView overlayView;
	private View companionView;
	/**
	 * Created only by addCloseButton for an overlay ad; for linear ads it stays null and the show
	 * and hide calls do nothing.
	 */
	private ImageView closeButton;
	private Button skipButton;
	private Button playButton;
	/**
	 * 32 dp in pixels; it sets the close button size and feeds its corner-offset maths.
	 */
	private int closeButtonSize;
	private int spacing;
	/**
	 * Set when the format is null or matches no linear or nonlinear format; play then reports an
	 * error instead of playing.
	 */
	private boolean hasError = false;
	private AdRepository dataEngine;
	/**
	 * Beacon URLs for trackError; this is null if the Intent lacks error_trackers, which
	 * trackEvents tolerates.
	 */
	private ArrayList<String> errorTrackers;

	/**
	 * Constructor for loading Ad from a parser
	 */
	public VastAdView(final Context context, final VastParser parser, boolean isOnLoad, boolean autoPlay) {
		super(context);
		this.isOnLoad = isOnLoad;
		this.autoPlay = autoPlay;
		closeButtonSize = DisplayUtils.dipToPx(getContext(), 32);
		spacing = DisplayUtils.dipToPx(getContext(), 4);
		errorTrackers = new ArrayList<String>(parser.getErrorUrls());
		String format = parser.getAdFormat();
		if (format != null) {
			// Linear and nonlinear formats exclude each other, while the companion formats add a
			// companion next to either. For example, LINEAR_WITH_COMPANION adds a linear view and,
			// if a companion creative id exists, a companion view.
			if (format.equals("LINEAR") || format.equals("LINEAR_SKIPPABLE")
					|| format.equals("LINEAR_WITH_COMPANION")) {
				// A missing creative id adds no child but leaves hasError false.
				if (parser.getLinearCreativeId() != null) {
					addLinearView(parser);
				}
			} else if (format.equals("NONLINEAR") || format.equals("NONLINEAR_WITH_COMPANION")) {
				if (parser.getNonLinearCreativeId() != null) {
					addOverlayView(parser);
				}
			} else { // add fail
				hasError = true;
			}

			if ((format.equals("COMPANIONS") || format.equals("LINEAR_WITH_COMPANION") || format
					.equals("NONLINEAR_WITH_COMPANION")) && parser.getCompanionCreativeId() != null) {
				addCompanionView(parser);
			}
		} else { // add fail
			hasError = true;
		}
		// Added after the content so that they draw above it in the FrameLayout; both start out
		// GONE.
		addProgressBar();
		addSkipButton();

		hideCloseButton();
		hideSkipButton();
		// Without auto-play, only the play button starts the video.
		if (linearView != null) {
			linearView.setupPlayer(context);
			if (!autoPlay) {
				addPlayButton();
				showPlayButton();
			}
		}
		// trackEvents reads dataEngine on every beacon.
		initDataEngine(context);
	}

	/**
	 * Constructor for loading Ad from Intent
	 */
	public VastAdView(final Context context, Intent intent) {
		super(context);
		closeButtonSize = DisplayUtils.dipToPx(getContext(), 32);
		spacing = DisplayUtils.dipToPx(getContext(), 4);
		errorTrackers = intent.getStringArrayListExtra("error_trackers");
		String format = intent.getStringExtra("ad_format");
		// Auto-play defaults to true when the extra is absent.
		autoPlay = intent.getBooleanExtra("linear_auto_play", true);
		if (format != null) {
			if (format.equals("LINEAR") || format.equals("LINEAR_SKIPPABLE")
					|| format.equals("LINEAR_WITH_COMPANION")) {
				String linearMediaUrl = intent.getStringExtra("linear_media_url");
				// Here a child is added only when its media URL extra is non-empty, instead of
				// when a creative id exists.
				if (linearMediaUrl != null && !linearMediaUrl.isEmpty()) {
					addLinearView(intent);
				}
			} else if (format.equals("NONLINEAR") || format.equals("NONLINEAR_WITH_COMPANION")) {
				String nonLinearMediaUrl = intent.getStringExtra("non_linear_media_url");
				if (nonLinearMediaUrl != null && !nonLinearMediaUrl.isEmpty()) {
					addOverlayView(intent);
				}
			} else { // add fail
				hasError = true;
			}

			if (format.equals("COMPANIONS") || format.equals("LINEAR_WITH_COMPANION")
					|| format.equals("NONLINEAR_WITH_COMPANION")) {
				String companionMediaUrl = intent.getStringExtra("companion_media_url");
				if (companionMediaUrl != null && !companionMediaUrl.isEmpty()) {
					addCompanionView(intent);
				}
			}
		} else { // add fail
			hasError = true;
		}
		addProgressBar();
		addSkipButton();

		hideCloseButton();
		hideSkipButton();
		if (linearView != null) {
			linearView.setupPlayer(context);
			if (!autoPlay) {
				addPlayButton();
				showPlayButton();
			}
		}
		initDataEngine(context);
	}

	private void initDataEngine(final Context context) {
		dataEngine = BrirevoApplication.getInstance(context).getDataEngine();
	}

	/**
	 * Posted so that the error beacons, close button and removal run on the UI thread; closeAd
	 * then removes every view from the parent.
	 */
	private void showPlaybackError(final Context context) {
		Runnable logErrorTask = new Runnable() {
			@Override
			public void run() {
				FileLogger.appendLog(context, "Error: ad can not be played");
				trackError();
				showCloseButton();
				setVisibility(View.INVISIBLE);
				closeAd();
			}
		};
		post(logErrorTask);
	}

	/**
	 * resumeVideo comes first; with auto-play, a video that is not yet playing is then started,
	 * and after closeAd has nulled linearView nothing happens.
	 */
	public void play() {
		if (hasError) {
			showPlaybackError(getContext());
		} else {
			if (linearView != null) {
				linearView.resumeVideo();
				if (autoPlay && !linearView.isPlaying()) {
					linearView.startVideo();
				}
			}
		}
	}

	/**
	 * The skip button is hidden while paused; the next countdown or skip callback shows it again,
	 * because each one shows it when it is not visible.
	 */
	public void pause() {
		if (linearView != null) {
			linearView.pauseVideo();
		}
		if (skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
			hideSkipButton();
		}
	}

	private void addCompanionView(VastParser parser) {
		companionView = createCompanionView(parser);
		addView(companionView);
	}

	private void addLinearView(VastParser parser) {
		linearView = createLinearView(parser);
		addView(linearView);
	}

	private void addOverlayView(VastParser parser) {
		overlayView = createOverlayView(parser);
		addView(overlayView);
	}

	private void addCompanionView(Intent intent) {
		companionView = createCompanionView(intent);
		addView(companionView);
	}

	private void addLinearView(Intent intent) {
		linearView = createLinearView(intent);
		addView(linearView);
	}

	private void addOverlayView(Intent intent) {
		overlayView = createOverlayView(intent);
		addView(overlayView);
	}

	private void addProgressBar() {
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);

		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		progressParams.setMargins(0, 0, 0, 0);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, progressParams);
	}

	private void showCloseButton() {
		if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	private void hideCloseButton() {
		if (closeButton != null) {
			closeButton.setVisibility(View.GONE);
		}
	}

	private void showSkipButton() {
		if (skipButton != null) {
			skipButton.setVisibility(View.VISIBLE);
		}
	}

	private void hideSkipButton() {
		if (skipButton != null) {
			skipButton.setVisibility(View.GONE);
		}
	}

	private void showPlayButton() {
		if (playButton != null) {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	private void hidePlayButton() {
		if (playButton != null) {
			playButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads overlayView's laid-out width and image size, so it is only called from onAdShown; an
	 * ACTION_DOWN on the button dismisses the ad.
	 */
	private void addCloseButton() {
		closeButton = new ImageButton(getContext());
		Drawable drawable = getResources().getDrawable(R.drawable.selector_vast_close_button);
		closeButton.setImageDrawable(drawable);
		closeButton.setBackgroundDrawable(null);
		closeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeAd();
					return true;
				} else {
					return false;
				}
			}
		});
		LayoutParams closeBtnParams = new LayoutParams(closeButtonSize, closeButtonSize);

		// place the button on the top right corner of the overlay image
		int overlayWidth = overlayView.getWidth();
		int overlayActualWidth = overlayView.getActualWidth();
		// Gravity is BOTTOM|RIGHT, so these margins centre the button on the top-right corner of
		// the image, which is centred inside the overlay view; half the button is added because the
		// overlay's own 32 dp side margin equals closeButtonSize. Example with a 64px button, overlay
		// width 1080, image 640x100: rightMargin = 32 + 220 = 252, bottomMargin = 100 - 32 = 68.
		int bottomMargin = overlayView.getActualHeight() - closeButtonSize / 2;
		int rightMargin = closeButtonSize / 2 + (overlayWidth - overlayActualWidth) / 2;

		closeBtnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		closeBtnParams.setMargins(0, 0, rightMargin, bottomMargin);
		addView(closeButton, closeBtnParams);
	}

	/**
	 * Clearing linearView makes later play, pause and skip-click tracking do nothing; removing all
	 * children of the parent also detaches this view.
	 */
	private void closeAd() {
		ShowAdManager.getInstance().notifyAdDismissed();
		if (linearView != null) {
			linearView.releaseVolumeObserver();
		}
		linearView = null;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeAllViews();
		}
	}

	/**
	 * A 160x64 dp text button placed 16 dp from the bottom-right corner; its text and click action
	 * come from the linear callbacks, and setAllCaps needs API 14.
	 */
	@SuppressLint("NewApi")
	private void addSkipButton() {
		skipButton = new Button(getContext());
		skipButton.setTextSize(20);
		skipButton.setTextColor(getContext().getResources().getColor(R.color.skip_ad_font_color));
		skipButton.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			skipButton.setAllCaps(false);
		}
		int width = DisplayUtils.dipToPx(getContext(), 160);
		int height = DisplayUtils.dipToPx(getContext(), 64);
		int rightMargin = DisplayUtils.dipToPx(getContext(), 16);
		int bottomMargin = DisplayUtils.dipToPx(getContext(), 16);
		LayoutParams skipBtnParams = new LayoutParams(width, height);
		skipBtnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		skipBtnParams.setMargins(0, 0, rightMargin, bottomMargin);
		addView(skipButton, skipBtnParams);
	}

	/**
	 * A click starts the video and hides the button; nothing shows it again.
	 */
	private void addPlayButton() {
		playButton = new Button(getContext());
		playButton.setBackgroundResource(R.drawable.selector_play_button_apl);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (linearView != null) {
					linearView.startVideo();
				}
				hidePlayButton();
			}
		});
		int width = DisplayUtils.dipToPx(getContext(), 64);
		int height = DisplayUtils.dipToPx(getContext(), 64);
		LayoutParams playBtnParams = new LayoutParams(width, height);
		playBtnParams.gravity = Gravity.CENTER;
		playBtnParams.setMargins(0, 0, 0, 0);
		addView(playButton, playBtnParams);
	}

	/**
	 * Posted through the progress bar so the buffering callbacks can call it from any thread.
	 */
	public void hideProgress() {
		progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}

		});
	}

	public void showProgress() {
		progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * Countdown callbacks show "Skip Ad in: n"; once skipping or closing is allowed, the button
	 * reads "Skip Now", and its click tracks skip or close before closing the ad.
	 */
	private LinearAdView createLinearView(VastParser parser) {
		return new LinearAdView(getContext(), parser, new LinearAdView.PlaybackListener() {

			@Override
			public void onSkipShown() {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Now");
				skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (linearView != null) {
							linearView.trackSkip();
						}
						closeAd();
					}
				});
			}

			@Override
			public void onSkipCountdown(int skipTime) {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Ad in: " + skipTime);
			}

			@Override
			public void onPlaybackFinished(boolean error) {
				showCloseButton();
				boolean closeOnShow = false;
				if (isOnLoad) {
					closeOnShow = AppSettingsLoader.getSettings(getContext()).getBooleanSetting(AppSettingBoolean.VAST_CLOSE_AFTER_SHOW_ONLOAD);
				} else {
					closeOnShow = AppSettingsLoader.getSettings(getContext()).getBooleanSetting(AppSettingBoolean.VAST_CLOSE_AFTER_SHOW_MIDROLL);
				}
				if (closeOnShow) {
					closeAd();
				}
			}

			@Override
			public void onErrorHandled(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: video ad can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				showCloseButton();
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onCloseShown() {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Now");
				skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (linearView != null) {
							linearView.trackClose();
						}
						closeAd();
					}
				});
			}

			@Override
			public void onCloseCountdown(int closeTime) {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Ad in: " + closeTime);
			}

			@Override
			public void onClickThrough() {
			}

			@Override
			public void onBufferingStart() {
				showProgress();
			}

			@Override
			public void onBufferingEnd() {
				hideProgress();
			}
		});
	}

	/**
	 * Companion errors are tracked and logged without showing a close button; since CompanionView
	 * only passes false, they never dismiss the ad themselves.
	 */
	private CompanionView createCompanionView(VastParser parser) {
		return new CompanionView(getContext(), parser, new CompanionView.CompanionListener() {

			@Override
			public void onError(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: companion can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onClick() {
			}
		});
	}

	/**
	 * onAdShown rebuilds the close button each time, so its position is recomputed from the
	 * overlay's current size; reaching the minimum duration closes the ad.
	 */
	private NonLinearAdView createOverlayView(VastParser parser) {
		return new NonLinearAdView(getContext(), parser, new NonLinearAdView.NonLinearListener() {

			@Override
			public void onAdShown() {
				if (closeButton != null) {
					removeView(closeButton);
					closeButton = null;
				}
				addCloseButton();
				showCloseButton();
			}

			@Override
			public void onAdError(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: overlay ad can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				showCloseButton();
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onMinDurationReached() {
				closeAd();
			}

			@Override
			public void onClickThrough() {
			}
		});
	}

	/**
	 * Same callbacks as the parser variant; only the source that LinearAdView reads differs.
	 */
	private LinearAdView createLinearView(Intent intent) {
		return new LinearAdView(getContext(), intent, new LinearAdView.PlaybackListener() {

			@Override
			public void onSkipShown() {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Now");
				skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (linearView != null) {
							linearView.trackSkip();
						}
						closeAd();
					}
				});
			}

			@Override
			public void onSkipCountdown(int skipTime) {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Ad in: " + skipTime);
			}

			@Override
			public void onPlaybackFinished(boolean error) {
				showCloseButton();
				boolean closeOnShow = false;
				if (isOnLoad) {
					closeOnShow = AppSettingsLoader.getSettings(getContext()).getBooleanSetting(AppSettingBoolean.VAST_CLOSE_AFTER_SHOW_ONLOAD);
				} else {
					closeOnShow = AppSettingsLoader.getSettings(getContext()).getBooleanSetting(AppSettingBoolean.VAST_CLOSE_AFTER_SHOW_MIDROLL);
				}
				if (closeOnShow) {
					closeAd();
				}
			}

			@Override
			public void onErrorHandled(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: video ad can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				showCloseButton();
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onCloseShown() {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Now");
				skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (linearView != null) {
							linearView.trackClose();
						}
						closeAd();
					}
				});
			}

			@Override
			public void onCloseCountdown(int closeTime) {
				if (skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
					showSkipButton();
				}
				skipButton.setText("Skip Ad in: " + closeTime);
			}

			@Override
			public void onClickThrough() {
			}

			@Override
			public void onBufferingStart() {
				showProgress();
			}

			@Override
			public void onBufferingEnd() {
				hideProgress();
			}
		});
	}

	/**
	 * Same handling as the parser variant.
	 */
	private CompanionView createCompanionView(Intent intent) {
		return new CompanionView(getContext(), intent, new CompanionView.CompanionListener() {

			@Override
			public void onError(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: companion can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onClick() {
			}
		});
	}

	/**
	 * Same handling as the parser variant.
	 */
	private NonLinearAdView createOverlayView(Intent intent) {
		return new NonLinearAdView(getContext(), intent, new NonLinearAdView.NonLinearListener() {

			@Override
			public void onAdShown() {
				if (closeButton != null) {
					removeView(closeButton);
					closeButton = null;
				}
				addCloseButton();
				showCloseButton();
			}

			@Override
			public void onAdError(final boolean shouldFinish) {
				Runnable logErrorTask = new Runnable() {
					@Override
					public void run() {
						FileLogger.appendLog(getContext(), "Error: overlay ad can not be played. shouldFinish = " + shouldFinish);
					}
				};
				trackError();
				post(logErrorTask);
				showCloseButton();
				if (shouldFinish) {
					closeAd();
				}
			}

			@Override
			public void onMinDurationReached() {
				closeAd();
			}

			@Override
			public void onClickThrough() {
			}
		});
	}

	public void trackError() {
		trackEvents(errorTrackers, "error");
	}

	/**
	 * Sends nothing while the ad is not mostly visible or when trackers is null. Each URL is
	 * percent-encoded except for the listed characters, so existing escapes and URL punctuation
	 * survive, and the event name is numbered by position: "error" with two URLs gives
	 * event_error_0 and event_error_1.
	 */
	synchronized void trackEvents(List<String> trackers, String category) {
		if (!isMostlyVisible()) {
			return;
		}
		if (trackers == null) {
			return;
		}
		int i = 0;
		for (String url : trackers) {
			String beacon = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
			String event = "event_" + category + "_" + (i++);
			dataEngine.trackHit(getContext(), event, beacon);
		}
	}

	private void onEnterFullScreen() {
		if (linearView != null) {
			linearView.trackFullscreen();
		}
	}

	private void onExitFullScreen() {
		if (linearView != null) {
			linearView.trackExitFullscreen();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs on each measure pass so that a resize to or from the full screen triggers the
		// matching beacon once.
		updateFullScreenState();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Requires an Activity context and a shown view. Example on a 1080x1920 screen: the
	 * requirement is 622080 px², so a 1080x600 view (648000) passes and a 1080x500 view (540000)
	 * fails.
	 */
	boolean isMostlyVisible() {
		if (getContext() == null || !(getContext() instanceof Activity)) {
			return false;
		} else if (!isShown()) {
			return false;
		} else {
			int[] size = DisplayUtils.getScreenSize(getContext());
			int w = size[0];
			int h = size[1];
			long viewArea = getWidth() * getHeight();
			// the view has to cover at least 30% of the screen
			float pixelVisibleRequirement = w * h * 0.3f;

			return viewArea >= pixelVisibleRequirement;
		}
	}

	/**
	 * Fullscreen means the view exactly matches the screen size in both dimensions; a non-Activity
	 * context leaves the state unchanged.
	 */
	private void updateFullScreenState() {
		if (getContext() == null || !(getContext() instanceof Activity)) {
			return;
		} else {
			int[] size = DisplayUtils.getScreenSize(getContext());
			int w = size[0];
			int h = size[1];

			boolean hasEnteredFullscreen = w == getWidth() && h == getHeight();

			if (!fullScreen && hasEnteredFullscreen) {
				fullScreen = true;
				onEnterFullScreen();
			} else if (fullScreen && !hasEnteredFullscreen) {
				fullScreen = false;
				onExitFullScreen();
			}
		}
	}

}
