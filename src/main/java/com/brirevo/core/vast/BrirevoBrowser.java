/*
 * An activity that builds its header-and-WebView layout in code and loads the URL from the
 * extra_url intent extra. It hands navigation off to an external app once the user has touched a
 * finished page, or immediately for market and Play Store links. Touch events, page-finished
 * callbacks and resource loads update the flags and the loadedResources set that the WebViewClient
 * consults. After a handoff the activity finishes. Cookie syncing follows the pause and resume
 * lifecycle, and the WebView is destroyed 3 seconds after the activity.
 */
package com.brirevo.core.vast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevo.core.R;
import com.brirevo.core.util.DisplayUtils;
import com.brirevo.core.util.VMLog;

import java.util.HashSet;

/**
 * WebView based browser activity.
 * 
 */
public class BrirevoBrowser extends Activity implements View.OnTouchListener {

	private static final String TAG = BrirevoBrowser.class.getName();

	private WebView webView;

	/**
	 * Set on the first ACTION_DOWN and never cleared.
	 */
	private boolean userTouched = false;
	/**
	 * Becomes true only after the first onPageFinished, so the initial load never triggers a
	 * handoff.
	 */
	private boolean pageFinished = false;
	/**
	 * Once true, no further URL is handed off, so at most one external intent is started.
	 */
	private boolean browserIntentFired = false;

	/**
	 * Sanitized URLs seen by onLoadResource; onPageFinished uses it to tell resource loads from
	 * navigations.
	 */
	private HashSet<String> loadedResources = null;

	private TextView titleView;
	private ProgressBar progressBar;
	private ImageButton refreshButton;
	private Drawable backgroundDrawable;
	private Drawable refreshDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadedResources = new HashSet<String>();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The layout must exist first, because initWebView and setupRefreshButton use the fields
		// it assigns.
		setContentView(buildLayout());

		initWebView(getIntent());
		setupRefreshButton();
		startCookieSync();
	}

	private void initWebView(final Intent intent) {

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);

		String url = intent.getStringExtra("extra_url");
		webView.loadUrl(url);
		webView.setOnTouchListener(this);

		webView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(view.getContext(), "error: " + description,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				VMLog.d("shouldOverrideUrlLoading = " + url
						+ ", isBrowserIntentFired = " + browserIntentFired
						+ ", isUserTouchedWebview = " + userTouched
						+ ", isPageFinished = " + pageFinished);

				// A navigation goes outside when no handoff has happened yet and either the user
				// has touched an already-finished page, or the URL is a market: or Play Store
				// link. Otherwise returning false lets the WebView load it itself.
				if (url != null
						&& !browserIntentFired
						&& ((userTouched && pageFinished)
								|| url.startsWith("market://") || url
									.startsWith("https://play.google.com"))) {
					openInThirdPartyBrowser(url);
					return true;
				}

				return false;
			}

			// The flag is set before starting the intent. The activity then finishes even if no
			// app can handle the URL.
			private synchronized void openInThirdPartyBrowser(String url) {

				VMLog.d("loadUrlIn3rdPartyBrowser(" + url + ")");
				
				browserIntentFired = true;

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException e) {
					VMLog.w("Unable to start activity for " + url + ". ");
				}
				
				finish();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				VMLog.d("onPageFinished = " + url
						+ ", isBrowserIntentFired = " + browserIntentFired
						+ ", isUserTouchedWebview = " + userTouched
						+ ", isPageFinished = " + pageFinished);

				String key = sanitizeUrl(url);

				// A finished URL containing '#' that was never seen as a loaded resource, arriving
				// after a touch on a finished page, is handed off like a link.
				if (userTouched && pageFinished && !browserIntentFired
						&& !loadedResources.contains(key) && url.contains("#")) {

					openInThirdPartyBrowser(url);

				}

				// Set after the check, so the first finished page is never handed off.
				pageFinished = true;
			}

			private String sanitizeUrl(String url) {
				// Both callbacks use the same replacement, so keys from onLoadResource and
				// onPageFinished compare equal.
				return url.replace('#', '_').replace('&', '_');
			}

			@Override
			public void onLoadResource(WebView view, String url) {

				String key = sanitizeUrl(url);
				loadedResources.add(key);

				super.onLoadResource(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				titleView.setText("Loading...");

				// The bar is shown on the first positive progress and hidden again at 100, when
				// the title switches to the page URL.
				if (progress > 0
						&& progressBar.getVisibility() == View.INVISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}

				progressBar.setProgress(progress);
				if (progress == 100) {
					titleView.setText(view.getUrl());
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	private void setupRefreshButton() {
		refreshButton.setBackgroundColor(Color.TRANSPARENT);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	private void startCookieSync() {
		// createInstance must run before any getInstance call, including those in onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {

		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	private View buildLayout() {

		// Root
		LinearLayout mainWrapper = new LinearLayout(this);
		mainWrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mainWrapper.setOrientation(LinearLayout.VERTICAL);

		// Content wrapper
		RelativeLayout contentWrapper = new RelativeLayout(this);
		contentWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainWrapper.addView(contentWrapper);

		// The header gets a fixed id so the WebView can be positioned BELOW it in the
		// RelativeLayout.
		final int headerId = 1;

		// Header
		LinearLayout header = new LinearLayout(this);
		header.setId(headerId);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		header.setLayoutParams(headerParams);
		refreshDrawable = getResources().getDrawable(
				R.drawable.browser_refresh);
		backgroundDrawable = getResources().getDrawable(
				R.drawable.browser_background);
		header.setBackgroundDrawable(backgroundDrawable);
		contentWrapper.addView(header);

		// Header text wrapper
		LinearLayout headerTextWrapper = new LinearLayout(this);
		headerTextWrapper.setOrientation(LinearLayout.VERTICAL);
		int headerTextWrapperPadding = DisplayUtils.dipToPx(this, 4);
		headerTextWrapper.setPadding(headerTextWrapperPadding,
				headerTextWrapperPadding, headerTextWrapperPadding, 0);
		int headerTextWrapperHeight = DisplayUtils.dipToPx(this, 40);
		// Zero width with weight 1 lets the text area take all the header width left beside the
		// refresh button.
		headerTextWrapper.setLayoutParams(new LinearLayout.LayoutParams(0,
				headerTextWrapperHeight, 1));

		// Title
		titleView = new TextView(this);
		int titleViewPadding = DisplayUtils.dipToPx(this, 8);
		titleView.setPadding(titleViewPadding, 0, titleViewPadding, 0);
		int titleViewHeight = DisplayUtils.dipToPx(this, 32);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleViewHeight);
		titleParams.gravity = Gravity.CENTER;
		titleView.setLayoutParams(titleParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine();
		titleView.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		headerTextWrapper.addView(titleView);

		// Progress Bar
		int progressBarHorizontalId = android.R.attr.progressBarStyleHorizontal;
		// Passing the horizontal style as the default style attribute gives a determinate
		// horizontal bar.
		progressBar = new ProgressBar(this, null, progressBarHorizontalId);
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_horizontal));
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setIndeterminate(false);
		int progressBarHeight = DisplayUtils.dipToPx(this, 4);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, progressBarHeight);
		progressBar.setLayoutParams(progressParams);
		headerTextWrapper.addView(progressBar);
		header.addView(headerTextWrapper);

		// Refresh button
		refreshButton = createRefreshButton(refreshDrawable);
		header.addView(refreshButton);

		// Web view
		webView = new WebView(this);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webViewParams.addRule(RelativeLayout.BELOW, headerId);
		webView.setLayoutParams(webViewParams);

		contentWrapper.addView(webView);

		return mainWrapper;
	}

	private ImageButton createRefreshButton(
			Drawable drawable) {

		ImageButton refreshButton = new ImageButton(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		refreshButton.setLayoutParams(params);

		refreshButton.setImageDrawable(drawable);

		return refreshButton;
	}

	@Override
	protected void onDestroy() {
		if (null != webView) {
			// Destruction is posted 3000 ms later; the null check and the swallowed exception keep
			// that delayed call from throwing.
			webView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (null != webView) {
							webView.destroy();
						}
					} catch (Exception e) {
						// ignore failures while destroying the web view
					}
				}
			}, 3000);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			userTouched = true;
		}
		// Returning false leaves the touch to the WebView, so scrolling and clicks still work.
		return false;
	}

}
