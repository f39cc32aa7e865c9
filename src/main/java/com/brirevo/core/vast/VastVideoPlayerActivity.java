/*
 * Shows a VAST ad full screen in its own activity, using data a VastParser has already parsed. The
 * static start method flattens the parser's linear, companion and non-linear creative data into
 * string, int and list extras of an intent. onCreate reads back the linear size and media URL,
 * then hands the whole intent to a VastAdView. While the activity exists, a listener on the shared
 * ShowAdManager finishes it on dismissal, lost connection or an unavailable ad; onDestroy removes
 * that listener and reports the dismissal. Each resume hides the system bars, resumes playback and
 * may lock orientation to the video's shape, and each pause releases the lock and pauses playback.
 */
package com.brirevo.core.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brirevo.core.AdListener;
import com.brirevo.core.R;
import com.brirevo.core.ShowAdManager;
import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.enums.AppSettingBoolean;

import java.util.ArrayList;

/**
 * Playback activity designed specially for VAST ads and making good use of proper fields from VastParser
 */
public class VastVideoPlayerActivity extends Activity
{
  private static final String CLASS_NAME = VastVideoPlayerActivity.class.getName();
  /**
   * Root container holding the player view; onDestroy empties it.
   */
  private FrameLayout frameLayout;
  private VastAdView  playerView;

  /**
   * Linear media size and URL, taken from the extras written by buildIntent. The sizes default to
   * 0, and the URL is null when the ad had no linear creative, which switches off both orientation
   * helpers below.
   */
  private int    linearWidth;
  private int    linearHeight;
  private String mediaUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Only the values needed for orientation handling are kept here; the player view reads its own
    // extras from the same intent.
    linearWidth = intent.getIntExtra("linear_width", 0);
    linearHeight = intent.getIntExtra("linear_height", 0);
    mediaUrl = intent.getStringExtra("linear_media_url");

    // This must run before setContentView, because Android rejects window features requested after
    // the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Replaces whatever listener ShowAdManager held, so while this activity lives, each of the
    // three callbacks below closes it.
    ShowAdManager.getInstance().setAdListener(new AdListener()
    {
      @Override
      public void onAdDismissed()
      {
        VastVideoPlayerActivity.this.finish();
      }

      @Override
      public void onNoConnection()
      {
        VastVideoPlayerActivity.this.finish();
      }

      @Override
      public void onAdNotAvailable()
      {
        VastVideoPlayerActivity.this.finish();
      }
    });

    frameLayout = new FrameLayout(this);
    frameLayout.setBackgroundColor(getResources().getColor(R.color.background_black));
    // The player receives the full intent, including the tracker lists and click URLs that this
    // activity never reads itself.
    playerView = new VastAdView(this, intent);
    frameLayout.addView(playerView);
    setContentView(frameLayout);
  }

  /**
   * Convenience method for creating intent and starting activity. For use only with instances of VastParser
   *
   * @param context A context
   * @param vastAd  An instance with proper data
   */
  public static void start(Context context, VastParser vastAd, boolean playWhenReady) throws Exception
  {
    // A null parser is ignored without launching anything or throwing. Exceptions from the
    // parser's getters in buildIntent still reach the caller.
    if(vastAd == null)
    {
      return;
    }
    Intent intent = VastVideoPlayerActivity.buildIntent(context, vastAd, playWhenReady);
    context.startActivity(intent);
  }

  private static Intent buildIntent(Context context, VastParser vastAd, boolean playWhenReady) throws Exception
  {
    // Each list is copied into an ArrayList because putStringArrayListExtra accepts only that
    // type.
    ArrayList<String> errorTrackers = new ArrayList<String>(vastAd.getErrorUrls());
    ArrayList<String> impressionTrackers = new ArrayList<String>(vastAd.getImpressionUrls());
    String linearCreativeId = vastAd.getLinearCreativeId();
    String nonLinearCreativeId = vastAd.getNonLinearCreativeId();
    String companionCreativeId = vastAd.getCompanionCreativeId();

    // Each value for a creative kind stays null or 0 unless the parser reports a creative id of
    // that kind. For example, an ad with only a linear creative sends null companion and
    // non-linear extras with zero sizes.
    ArrayList<String> linearStartTrackers = null;
    ArrayList<String> linearFirstQuarterTrackers = null;
    ArrayList<String> linearMidPointTrackers = null;
    ArrayList<String> linearThirdQuarterTrackers = null;
    ArrayList<String> linearCompleteTrackers = null;
    ArrayList<String> linearMuteTrackers = null;
    ArrayList<String> linearUnmuteTrackers = null;
    ArrayList<String> linearFullscreenTrackers = null;
    ArrayList<String> linearExitFullscreenTrackers = null;
    ArrayList<String> linearCreativeViewTrackers = null;
    ArrayList<String> linearPauseTrackers = null;
    ArrayList<String> linearResumeTrackers = null;
    ArrayList<String> linearCloseTrackers = null;
    ArrayList<String> linearSkipTrackers = null;
    String linearClickThroughUrl = null;
    ArrayList<String> linearClickTrackingUrls = null;
    String linearMediaUrl = null;
    int linearSkipOffset = 0;
    int linearWidth = 0;
    int linearHeight = 0;
    int companionWidth = 0;
    int companionHeight = 0;
    String companionFormat = null;
    ArrayList<String> companionCreativeViewTrackers = null;
    String companionClickThroughUrl = null;
    ArrayList<String> companionClickTrackingUrls = null;
    String companionMediaUrl = null;

    int nonLinearWidth = 0;
    int nonLinearHeight = 0;
    String nonLinearFormat = null;
    int nonLinearMinSuggestedDuration = 0;
    ArrayList<String> nonLinearCreativeViewTrackers = null;
    String nonLinearClickThroughUrl = null;
    ArrayList<String> nonLinearClickTrackingUrls = null;
    String nonLinearMediaUrl = null;

    // All linear lookups use the same creative id, so the trackers, media URL, skip offset and
    // size all describe one linear creative.
    if(linearCreativeId != null)
    {
      linearStartTrackers = new ArrayList<String>(vastAd.getStartUrls(linearCreativeId));
      linearFirstQuarterTrackers = new ArrayList<String>(vastAd.getFirstQuartileUrls(linearCreativeId));
      linearMidPointTrackers = new ArrayList<String>(vastAd.getMidpointUrls(linearCreativeId));
      linearThirdQuarterTrackers = new ArrayList<String>(vastAd.getThirdQuartileUrls(linearCreativeId));
      linearCompleteTrackers = new ArrayList<String>(vastAd.getCompleteUrls(linearCreativeId));
      linearMuteTrackers = new ArrayList<String>(vastAd.getMuteUrls(linearCreativeId));
      linearUnmuteTrackers = new ArrayList<String>(vastAd.getUnmuteUrls(linearCreativeId));
      linearFullscreenTrackers = new ArrayList<String>(vastAd.getFullscreenUrls(linearCreativeId));
      linearExitFullscreenTrackers = new ArrayList<String>(vastAd.getExitFullscreenUrls(linearCreativeId));
      linearCreativeViewTrackers = new ArrayList<String>(vastAd.getCreativeViewUrls(linearCreativeId));
      linearPauseTrackers = new ArrayList<String>(vastAd.getPauseUrls(linearCreativeId));
      linearResumeTrackers = new ArrayList<String>(vastAd.getResumeUrls(linearCreativeId));
      linearCloseTrackers = new ArrayList<String>(vastAd.getCloseUrls(linearCreativeId));
      linearSkipTrackers = new ArrayList<String>(vastAd.getSkipUrls(linearCreativeId));
      linearClickThroughUrl = vastAd.getLinearClickThrough(linearCreativeId);
      linearClickTrackingUrls = new ArrayList<String>(vastAd.getLinearClickTrackings(linearCreativeId));
      linearMediaUrl = vastAd.getLinearMediaUrl(linearCreativeId);
      linearSkipOffset = vastAd.getLinearSkipOffset(linearCreativeId);
      linearWidth = vastAd.getLinearMediaWidth(linearCreativeId);
      linearHeight = vastAd.getLinearMediaHeight(linearCreativeId);
    }

    // The companion and non-linear sections follow the same pattern, each keyed by its own
    // creative id.
    if(companionCreativeId != null)
    {
      companionCreativeViewTrackers = new ArrayList<String>(vastAd.getCompanionCreativeViewUrls(companionCreativeId));
      companionClickThroughUrl = vastAd.getCompanionClickThrough(companionCreativeId);
      companionClickTrackingUrls = new ArrayList<String>(vastAd.getCompanionClickTrackings(companionCreativeId));
      companionWidth = vastAd.getCompanionWidth(companionCreativeId);
      companionHeight = vastAd.getCompanionHeight(companionCreativeId);
      companionFormat = vastAd.getCompanionCreativeType(companionCreativeId);
      companionMediaUrl = vastAd.getCompanionResource(companionCreativeId);
    }

    if(nonLinearCreativeId != null)
    {
      nonLinearCreativeViewTrackers = new ArrayList<String>(vastAd.getNonLinearCreativeViewUrls(nonLinearCreativeId));
      nonLinearClickThroughUrl = vastAd.getNonLinearClickThrough(nonLinearCreativeId);
      nonLinearClickTrackingUrls = new ArrayList<String>(vastAd.getNonLinearClickTrackings(nonLinearCreativeId));
      nonLinearWidth = vastAd.getNonLinearWidth(nonLinearCreativeId);
      nonLinearHeight = vastAd.getNonLinearHeight(nonLinearCreativeId);
      nonLinearFormat = vastAd.getNonLinearCreativeType(nonLinearCreativeId);
      nonLinearMinSuggestedDuration = vastAd.getNonLinearMinDuration(nonLinearCreativeId);
      nonLinearMediaUrl = vastAd.getNonLinearResource(nonLinearCreativeId);
    }

    Intent intent = new Intent(context, VastVideoPlayerActivity.class);
    // Starts the player as a separate task entry that is kept out of the recent-apps list.
    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.putExtra("ad_format", vastAd.getAdFormat());

    // These keys are the contract with the reading side. onCreate reads linear_width,
    // linear_height and linear_media_url, so renaming one of those keys here makes that read
    // silently fall back to 0 or null.
    intent.putStringArrayListExtra("error_trackers", errorTrackers);
    intent.putStringArrayListExtra("impression_trackers", impressionTrackers);
    intent.putStringArrayListExtra("linear_start_trackers", linearStartTrackers);
    intent.putStringArrayListExtra("linear_first_quarter_trackers", linearFirstQuarterTrackers);
    intent.putStringArrayListExtra("linear_mid_point_trackers", linearMidPointTrackers);
    intent.putStringArrayListExtra("linear_third_quarter_trackers", linearThirdQuarterTrackers);
    intent.putStringArrayListExtra("linear_complete_trackers", linearCompleteTrackers);
    intent.putStringArrayListExtra("linear_mute_trackers", linearMuteTrackers);
    intent.putStringArrayListExtra("linear_unmute_trackers", linearUnmuteTrackers);
    intent.putStringArrayListExtra("linear_fulscreen_trackers", linearFullscreenTrackers);
    intent.putStringArrayListExtra("linear_exit_fulscreen_trackers", linearExitFullscreenTrackers);
    intent.putStringArrayListExtra("linear_creative_view_trackers", linearCreativeViewTrackers);
    intent.putStringArrayListExtra("linear_pause_trackers", linearPauseTrackers);
    intent.putStringArrayListExtra("linear_resume_trackers", linearResumeTrackers);
    intent.putStringArrayListExtra("linear_close_trackers", linearCloseTrackers);
    intent.putStringArrayListExtra("linear_skip_trackers", linearSkipTrackers);
    intent.putExtra("linear_click_through_url", linearClickThroughUrl);
    intent.putStringArrayListExtra("linear_click_tracking_urls", linearClickTrackingUrls);
    intent.putExtra("linear_width", linearWidth);
    intent.putExtra("linear_height", linearHeight);
    intent.putExtra("linear_media_url", linearMediaUrl);
    intent.putExtra("linear_skip_offset", linearSkipOffset);
    // The caller's playWhenReady flag travels as linear_auto_play.
    intent.putExtra("linear_auto_play", playWhenReady);

    intent.putStringArrayListExtra("companion_creative_view_trackers", companionCreativeViewTrackers);
    intent.putExtra("companion_click_through_url", companionClickThroughUrl);
    intent.putExtra("companion_width", companionWidth);
    intent.putExtra("companion_height", companionHeight);
    intent.putExtra("companion_format", companionFormat);
    intent.putStringArrayListExtra("companion_click_tracking_urls", companionClickTrackingUrls);
    intent.putExtra("companion_media_url", companionMediaUrl);

    intent.putStringArrayListExtra("non_linear_creative_view_trackers", nonLinearCreativeViewTrackers);
    intent.putExtra("non_linear_click_through_url", nonLinearClickThroughUrl);
    intent.putExtra("non_linear_width", nonLinearWidth);
    intent.putExtra("non_linear_height", nonLinearHeight);
    intent.putExtra("non_linear_format", nonLinearFormat);
    intent.putExtra("non_linear_min_suggested_duration", nonLinearMinSuggestedDuration);
    intent.putStringArrayListExtra("non_linear_click_tracking_urls", nonLinearClickTrackingUrls);
    intent.putExtra("non_linear_media_url", nonLinearMediaUrl);

    return intent;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onResume()
  {
    super.onResume();
    // Before Jelly Bean, the window fullscreen flags hide the status bar. From Jelly Bean on,
    // system UI visibility flags hide the status and navigation bars and lay content out behind
    // them. They are reapplied on every resume so the bars stay hidden after the activity returns.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    {
      //noinspection deprecation
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    else
    {
      getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
              View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
              View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Playback resumes each time the activity returns to the foreground, matching the pause in
    // onPause.
    if(playerView != null)
    {
      playerView.play();
    }

    applyMediaOrientation();
  }

  @Override
  protected void onPause()
  {
    // The lock is released before pausing, so a backgrounded ad leaves orientation to the user
    // until onResume reapplies it.
    releaseOrientation();
    if(playerView != null)
    {
      playerView.pause();
    }

    super.onPause();
  }


  @Override
  protected void onDestroy()
  {
    // Detaches the player from the layout before the manager is told the ad was dismissed.
    this.frameLayout.removeAllViews();
    // The listener is cleared before notifying, so this activity's finish-calling callbacks are
    // detached before ShowAdManager reports the dismissal.
    ShowAdManager.getInstance().setAdListener(null);
    ShowAdManager.getInstance().notifyAdDismissed();

    super.onDestroy();
  }

  /**
   * Back presses are swallowed, so the user cannot leave the ad with the back key. The activity
   * closes through the listener callbacks or through other code that finishes it.
   */
  @Override
  public void onBackPressed()
  {
    //do nothing!
  }

  /**
   * Adds nothing beyond the superclass. Whether a rotation reaches this method or recreates the
   * activity depends on the manifest's configChanges declaration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Locks orientation to the video's shape only when a media URL exists and the
   * PREFER_MEDIA_FILE_ORIENTATION setting is on. For example, 1280 by 720 gives sensor landscape
   * and 720 by 1280 gives sensor portrait. Equal sizes, including both 0, request nothing and keep
   * the current orientation.
   */
  private void applyMediaOrientation()
  {
    if((mediaUrl != null) && AppSettingsLoader.getSettings(this)
        .getBooleanSetting(AppSettingBoolean.PREFER_MEDIA_FILE_ORIENTATION))
    {
      if(linearWidth > linearHeight)
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
      else if(linearWidth < linearHeight)
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }
  }

  /**
   * Returns orientation to the user's preference whenever a media URL is present, even when the
   * setting stopped applyMediaOrientation from locking it. Without a media URL, orientation is
   * left untouched.
   */
  private void releaseOrientation()
  {
    if(mediaUrl != null)
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
  }
}
