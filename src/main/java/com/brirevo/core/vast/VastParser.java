/*
 * Turns a VAST ad response, in either the VideoAdServingTemplate form handled by the v1 classes or
 * the <VAST form handled by the v2 classes, into lookup tables of tracking, click and media URLs
 * that a player reads by creative id. parseVast runs a loop in which each pass hands the current
 * document to the matching handler. Inline documents fill the tables. Wrapper documents add their
 * own trackers (v2 only) and then fetch the next document through the AdRepository, blocking until
 * it arrives. Every document in one chain writes into the same instance fields, so wrapper and
 * inline trackers pile up under shared keys such as creative id plus "$" plus event name. The
 * getters and getAdFormat report what the parse stored; before any parse the creative ids are null
 * and the tables are empty.
 */
package com.brirevo.core.vast;

import android.content.Context;

import com.brirevo.core.BrirevoApplication;
import com.brirevo.core.api.AdRepository;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.StreamUtils;
import com.brirevo.core.util.VMLog;
import com.brirevo.core.vast.v1.AdEntity;
import com.brirevo.core.vast.v1.ClickTrackingEntity;
import com.brirevo.core.vast.v1.CodeEntity;
import com.brirevo.core.vast.v1.CompanionAdsEntity;
import com.brirevo.core.vast.v1.CompanionClickThroughEntity;
import com.brirevo.core.vast.v1.CompanionClickTrackingEntity;
import com.brirevo.core.vast.v1.CompanionEntity;
import com.brirevo.core.vast.v1.ErrorEntity;
import com.brirevo.core.vast.v1.ImpressionEntity;
import com.brirevo.core.vast.v1.MediaFileEntity;
import com.brirevo.core.vast.v1.NonLinearAdsEntity;
import com.brirevo.core.vast.v1.NonLinearClickThroughEntity;
import com.brirevo.core.vast.v1.NonLinearClickTrackingEntity;
import com.brirevo.core.vast.v1.NonLinearEntity;
import com.brirevo.core.vast.v1.VastAdTagUriEntity;
import com.brirevo.core.vast.v1.VastXmlManager;
import com.brirevo.core.vast.v1.VideoAdServingTemplateEntity;
import com.brirevo.core.vast.v1.VideoClicksEntity;
import com.brirevo.core.vast.v2.ClickThroughEntity;
import com.brirevo.core.vast.v2.CreativeEntity;
import com.brirevo.core.vast.v2.InLineEntity;
import com.brirevo.core.vast.v2.LinearEntity;
import com.brirevo.core.vast.v2.StaticResourceEntity;
import com.brirevo.core.vast.v2.TrackingEntity;
import com.brirevo.core.vast.v2.VastEntity;
import com.brirevo.core.vast.v2.WrapperEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.functions.Action1;

/**
 * Holds the state of one parse chain. Nothing here empties errorUrls, impressionUrls, the tracking
 * maps or wrapperDepth, so a second parseVast on the same instance adds to the first call's
 * results and shares its wrapper limit. Only the companion resource, click-through, size and type
 * maps are cleared, by the v2 companion code.
 */
public class VastParser {
    private final static String TAG = VastParser.class.getName();
    /**
     * Used for file logging during parsing and to reach the application object that supplies the
     * AdRepository.
     */
    private Context context;
    /**
     * Error URLs from every inline and v2 wrapper Error element met in the chain, appended in
     * parse order, so the outermost wrapper's come first.
     */
    private List<String> errorUrls;
    /**
     * Impression URLs from every v1 inline, v2 inline and v2 wrapper document in the chain, in
     * parse order; duplicates are kept.
     */
    private List<String> impressionUrls;
    /**
     * Keyed by creative id + "$" + event string, for example "VIDEO#0$" followed by an event name
     * for the v1 path. Each value collects URLs from all documents that used the same key.
     */
    private HashMap<String, List<String>> linearTrackingUrls;
    /**
     * One click-through URL per creative id; a later put for the same id replaces the earlier one.
     */
    private HashMap<String, String> linearClickThroughs;
    /**
     * Click tracking URLs per creative id, appended across wrapper and inline documents rather
     * than replaced.
     */
    private HashMap<String, List<String>> linearClickTrackings;
    private HashMap<String, List<String>> linearCustomClicks;
    /**
     * The single media file URL chosen for each linear creative id by the bitrate and format
     * selection in the inline parsers.
     */
    private HashMap<String, String> linearMediaUrls;
    /**
     * Skip offset per linear creative id, as returned by the entity's getSkipOffset. getAdFormat
     * treats a value above zero as skippable.
     */
    private HashMap<String, Integer> linearSkipOffsets;
    private HashMap<String, Integer> linearMediaWidths;
    private HashMap<String, Integer> linearMediaHeights;
    /**
     * For the v2 path these are keyed by the size-based companion id plus "$" plus event, and
     * include trackers of companions that were examined but not accepted.
     */
    private HashMap<String, List<String>> companionTrackingUrls;
    private HashMap<String, String> companionClickThroughs;
    private HashMap<String, List<String>> companionClickTrackings;
    /**
     * In the v2 path this holds at most one entry, because it is cleared before each put. In the
     * v1 path, a non-empty map makes later ads skip their companion and non-linear blocks.
     */
    private HashMap<String, String> companionResources;
    private HashMap<String, Integer> companionWidths;
    private HashMap<String, Integer> companionHeights;
    private HashMap<String, String> companionCreativeTypes;
    private HashMap<String, List<String>> nonLinearTrackingUrls;
    private HashMap<String, String> nonLinearClickThroughs;
    private HashMap<String, List<String>> nonLinearClickTrackings;
    /**
     * In the v1 path, a non-empty map makes later ads skip their non-linear block.
     */
    private HashMap<String, String> nonLinearResources;
    private HashMap<String, Integer> nonLinearWidths;
    private HashMap<String, Integer> nonLinearHeights;
    /**
     * Filled only by the v2 inline path; the v1 path and the v2 wrapper path store no creative
     * type.
     */
    private HashMap<String, String> nonLinearCreativeTypes;
    private HashMap<String, Integer> nonLinearMinDurations;
    /**
     * Fetches the target URL of each wrapper document so the loop in parseVast can continue with
     * the returned body.
     */
    private AdRepository dataEngine;

    /**
     * Counts wrapper fetches made by this instance. A fetch happens only while the count is below
     * 20, so one instance performs at most 20 wrapper fetches over its lifetime.
     */
    private int wrapperDepth;
    /**
     * Null until a linear creative is seen. A non-null value turns on the v1 linear block, serves
     * as the default key in toString and decides getAdFormat.
     */
    private String linearCreativeId;
    private String nonLinearCreativeId;
    private String companionCreativeId;
    /**
     * Result flag for the current parseVast call, set to true at its start and cleared by the
     * error branches.
     */
    private boolean parseSucceeded;

    /**
     * Every collection is created here, so the getters can call get on the maps without a null
     * check. The repository is resolved once, before any parse.
     */
    public VastParser(Context context) {
        this.context = context;
        errorUrls = new ArrayList<>();
        impressionUrls = new ArrayList<>();

        linearTrackingUrls = new HashMap<>();
        linearClickThroughs = new HashMap<>();
        linearClickTrackings = new HashMap<>();
        linearCustomClicks = new HashMap<>();
        linearSkipOffsets = new HashMap<>();
        linearMediaUrls = new HashMap<>();
        linearMediaWidths = new HashMap<>();
        linearMediaHeights = new HashMap<>();

        companionTrackingUrls = new HashMap<>();
        companionWidths = new HashMap<>();
        companionHeights = new HashMap<>();
        companionCreativeTypes = new HashMap<>();
        companionResources = new HashMap<>();
        companionClickThroughs = new HashMap<>();
        companionClickTrackings = new HashMap<>();

        nonLinearTrackingUrls = new HashMap<>();
        nonLinearWidths = new HashMap<>();
        nonLinearHeights = new HashMap<>();
        nonLinearCreativeTypes = new HashMap<>();
        nonLinearMinDurations = new HashMap<>();
        nonLinearResources = new HashMap<>();
        nonLinearClickThroughs = new HashMap<>();
        nonLinearClickTrackings = new HashMap<>();

        initDataEngine(context);
    }

    private void initDataEngine(Context context) {
        // The repository comes from the application-wide instance, so wrapper fetches share its
        // network setup.
        BrirevoApplication brirevoApplication = BrirevoApplication.getInstance(context);
        dataEngine = brirevoApplication.getDataEngine();
    }


    // Each step returns the next document to parse (a fetched wrapper target),
    // null when done, or an error text that ends the loop as a failure.
    public synchronized boolean parseVast(String data) {
        // Only the unrecognised-document branch or a thrown exception clears this flag. A handler
        // that returns null ends the loop with success. Examples are a v1 wrapper whose fetch
        // gives no body, a v1 wrapper past the depth limit, or a v2 wrapper whose response is
        // null; each still reports true with whatever was collected so far.
        parseSucceeded = true;
        try {
            // A null input skips the loop and returns true without storing anything.
            if (data != null) {
                // An empty string ends the loop the same way null does. Each pass replaces data
                // with the handler's result, so the number of passes is one more than the number
                // of wrappers followed.
                while (data != null && data.length() > 0) {
                    // The synchronized modifier means this whole loop, including the blocking
                    // wrapper fetches, holds the instance lock. A second parseVast on the same
                    // object waits until the first call finishes.
                    FileLogger.appendLog(context, "parsing VAST...");

                    // The v1 root tag is tested first. The error texts returned by parseVastV2 and
                    // parseV2Inline, such as "VAST parse error", contain no "<" and so match
                    // neither test; they fall to the else branch and mark failure.
                    if (data.contains("<VideoAdServingTemplate")) {
                        data = parseVastV1(data);
                    } else if (data.contains("<VAST")) {
                        data = parseVastV2(data);
                    } else {
                        // The unmatched text, either an error message or a document with neither
                        // root tag, is written to the log before the loop stops.
                        FileLogger.appendLog(context, "[VAST Parsing error]: " + data);
                        parseSucceeded = false;
                        data = null;
                    }
                }
            }
        } catch (Exception ex) {
            VMLog.e(ex.getMessage(), ex);
            FileLogger.appendLog(context, "[VAST Parsing error]: " + ex.getMessage());
            parseSucceeded = false;
        }
        return parseSucceeded;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds to it changes what
     * later calls see.
     */
    public List<String> getErrorUrls() {
        return (errorUrls != null) ? errorUrls : new ArrayList<String>();
    }

    /**
     * Returns the live list of impression URLs gathered from all documents in the chain.
     */
    public List<String> getImpressionUrls() throws Exception {
        return impressionUrls;
    }

    /**
     * Every tracking getter below follows this pattern. With a null creative id the key becomes
     * "null$..." and yields an empty new list. A found list is the stored one, not a copy. The v1
     * path builds its keys from the v1 event's string form, so a v1 tracker is found here only
     * when that string equals the string of the v2 constant used in the key.
     */
    public List<String> getCreativeViewUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.CREATIVEVIEW;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    /**
     * For a v2 chain, if a wrapper stored START URL w1 and the inline stored i1 under the same
     * linear id, this returns [w1, i1]. The wrapper is parsed first, so its URLs come first.
     */
    public List<String> getStartUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.START;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<String>();
        return urls;
    }

    public List<String> getFirstQuartileUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.FIRSTQUARTILE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getMidpointUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.MIDPOINT;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getThirdQuartileUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.THIRDQUARTILE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getCompleteUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.COMPLETE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getMuteUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.MUTE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getUnmuteUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.UNMUTE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    /**
     * Merges two event kinds into one answer. If FULLSCREEN holds [a] and EXPAND holds [b], the
     * result is [a, b], with the fullscreen URLs first.
     */
    public List<String> getFullscreenUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.FULLSCREEN;
        List<String> urls = linearTrackingUrls.get(key);
        // copy so the stored list is not extended on every call
        urls = (urls == null) ? new ArrayList<String>() : new ArrayList<>(urls);
        key = creativeId + "$" + TrackingEntity.Event.EXPAND;
        List<String> expandUrls = linearTrackingUrls.get(key);
        if (expandUrls != null) urls.addAll(expandUrls);
        return urls;
    }

    /**
     * Same merge as getFullscreenUrls, pairing EXITFULLSCREEN with COLLAPSE; an id with neither
     * gives an empty list.
     */
    public List<String> getExitFullscreenUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.EXITFULLSCREEN;
        List<String> urls = linearTrackingUrls.get(key);
        // copy so the stored list is not extended on every call
        urls = (urls == null) ? new ArrayList<String>() : new ArrayList<>(urls);
        key = creativeId + "$" + TrackingEntity.Event.COLLAPSE;
        List<String> collapseUrls = linearTrackingUrls.get(key);
        if (collapseUrls != null) urls.addAll(collapseUrls);
        return urls;
    }

    public List<String> getPauseUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.PAUSE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getResumeUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.RESUME;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    /**
     * Like the other tracking getters, a CLOSE event with no stored URLs returns a fresh empty
     * list rather than null.
     */
    public List<String> getCloseUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.CLOSE;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public List<String> getSkipUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.SKIP;
        List<String> urls = linearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    // Linear--------------------------------------------------------

    public String getLinearClickThrough(String creativeId) throws Exception {
        // Returns null when no click-through was stored. The v2 wrapper path stores none, so for a
        // v2 chain the value comes from the inline linear creative.
        return linearClickThroughs.get(creativeId);
    }

    /**
     * Each URL is logged at debug level before the stored list, or a new empty one, is returned.
     */
    public List<String> getLinearClickTrackings(String creativeId) throws Exception {
        List<String> urls = linearClickTrackings.get(creativeId);
        if (urls == null) urls = new ArrayList<>();
        for (String data : urls) {
            VMLog.d("getLinearClickTrackingUrls: " + data);
        }
        return urls;
    }

    /**
     * Custom click URLs come from both wrapper and inline video click sections and are appended
     * under the same id.
     */
    public List<String> getLinearCustomClicks(String creativeId) throws Exception {
        List<String> urls = linearCustomClicks.get(creativeId);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }


    /**
     * Null when no media file was chosen. The v1 path stores nothing in that case and continues;
     * the v2 inline path returns an error instead.
     */
    public String getLinearMediaUrl(String creativeId) throws Exception {
        return linearMediaUrls.get(creativeId);
    }

    /**
     * The map value is an Integer that is unboxed on return, so an id with no stored offset throws
     * NullPointerException. Only the inline parsers store offsets.
     */
    public int getLinearSkipOffset(String creativeId) throws Exception {
        return linearSkipOffsets.get(creativeId);
    }

    /**
     * Unboxes the stored width, so an id whose media selection found nothing throws
     * NullPointerException rather than returning 0.
     */
    public int getLinearMediaWidth(String creativeId) throws Exception {
        return linearMediaWidths.get(creativeId);
    }

    /**
     * Same unboxing rule as the width getter.
     */
    public int getLinearMediaHeight(String creativeId) throws Exception {
        return linearMediaHeights.get(creativeId);
    }

    // Companion-----------------------------------

    public String getCompanionClickThrough(String creativeId) throws Exception {
        // In the v2 path only the accepted companion has an entry, because accepting a companion
        // clears the previous one.
        return companionClickThroughs.get(creativeId);
    }

    /**
     * In the v2 path, click tracking lists are keyed by the size-based id of each examined
     * companion, so passing the accepted companionCreativeId returns the lists of every companion
     * with the same width and height.
     */
    public List<String> getCompanionClickTrackings(String creativeId) throws Exception {
        List<String> urls = companionClickTrackings.get(creativeId);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public String getCompanionResource(String creativeId) throws Exception {
        return companionResources.get(creativeId);
    }

    /**
     * Unboxes the stored width; an id with no entry throws NullPointerException.
     */
    public int getCompanionWidth(String creativeId) throws Exception {
        return companionWidths.get(creativeId);
    }

    public int getCompanionHeight(String creativeId) throws Exception {
        return companionHeights.get(creativeId);
    }

    /**
     * Returns the static resource's creative type string stored by the v2 path; the v1 path stores
     * none, so a v1 id returns null.
     */
    public String getCompanionCreativeType(String creativeId) throws Exception {
        return companionCreativeTypes.get(creativeId);
    }

    /**
     * Reads the companion tracking map, not the linear one. In a v2 chain, wrapper companion
     * trackers are included only when the wrapper companion has the same width and height as the
     * accepted one.
     */
    public List<String> getCompanionCreativeViewUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.CREATIVEVIEW;
        List<String> urls = companionTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    // nonLinear-----------------------------------

    public String getNonLinearClickThrough(String creativeId) throws Exception {
        return nonLinearClickThroughs.get(creativeId);
    }

    /**
     * Non-linear click trackers are appended across wrapper and inline under the same id.
     */
    public List<String> getNonLinearClickTrackings(String creativeId) throws Exception {
        List<String> urls = nonLinearClickTrackings.get(creativeId);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    public String getNonLinearResource(String creativeId) throws Exception {
        return nonLinearResources.get(creativeId);
    }

    /**
     * Unboxes the stored width; an id with no entry throws NullPointerException.
     */
    public int getNonLinearWidth(String creativeId) throws Exception {
        return nonLinearWidths.get(creativeId);
    }

    public int getNonLinearHeight(String creativeId) throws Exception {
        return nonLinearHeights.get(creativeId);
    }

    /**
     * Only the v2 inline path stores this value, so a v1 id or an id seen only in a wrapper
     * returns null.
     */
    public String getNonLinearCreativeType(String creativeId) throws Exception {
        return nonLinearCreativeTypes.get(creativeId);
    }

    /**
     * The minimum suggested duration is unboxed, so an id without an entry throws
     * NullPointerException; the v2 wrapper path stores none.
     */
    public int getNonLinearMinDuration(String creativeId) throws Exception {
        return nonLinearMinDurations.get(creativeId);
    }

    /**
     * Reads the non-linear tracking map, which holds the ads-level trackers of the NonLinearAds
     * element rather than trackers of the single chosen item.
     */
    public List<String> getNonLinearCreativeViewUrls(String creativeId) throws Exception {
        String key = creativeId + "$" + TrackingEntity.Event.CREATIVEVIEW;
        List<String> urls = nonLinearTrackingUrls.get(key);
        if (urls == null) urls = new ArrayList<>();
        return urls;
    }

    @Override
    public String toString() {
        // Builds a multi-line diagnostic dump for the current linear creative id. Each label is
        // followed by the list from the getter assigned on the matching line above. If any getter
        // throws, the exception is logged and null is returned.
        String result = null;
        try {
            List<String> et = getErrorUrls();
            List<String> it = getImpressionUrls();

            // With no linear creative the id is null, and these lookups use "null$" keys and yield
            // empty lists.
            List<String> v0t = getStartUrls(linearCreativeId);
            List<String> v25t = getFirstQuartileUrls(linearCreativeId);
            List<String> v50t = getMidpointUrls(linearCreativeId);
            List<String> v75t = getThirdQuartileUrls(linearCreativeId);
            List<String> v100t = getCompleteUrls(linearCreativeId);

            String cth = getLinearClickThrough(linearCreativeId);
            List<String> ctr = getLinearClickTrackings(linearCreativeId);
            List<String> cc = getLinearCustomClicks(linearCreativeId);

            result = "creativeId: " + linearCreativeId + "\n";
            result += "----------------------" + "\n";
            result += "et: " + Arrays.toString(et.toArray()) + "\n";
            result += "it: " + Arrays.toString(it.toArray()) + "\n";
            result += "v0t: " + Arrays.toString(v0t.toArray()) + "\n";
            result += "v25t: " + Arrays.toString(v25t.toArray()) + "\n";
            result += "v50t: " + Arrays.toString(v50t.toArray()) + "\n";
            result += "v75t: " + Arrays.toString(v75t.toArray()) + "\n";
            result += "v100t: " + Arrays.toString(v100t.toArray()) + "\n";
            result += "cth: " + cth + "\n";
            result += "ctr: " + Arrays.toString(ctr.toArray()) + "\n";
            result += "cc: " + Arrays.toString(cc.toArray()) + "\n";
        } catch (Exception ex) {
            VMLog.e(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Derives a format label from which creative ids are set, with linear first, then non-linear,
     * then companions alone. For example, linear plus companion gives LINEAR_WITH_COMPANION even
     * when a positive skip offset exists. Linear alone with offset 5 gives LINEAR_SKIPPABLE, and
     * no creative at all gives null.
     */
    public String getAdFormat() {
        boolean hasLinear = (linearCreativeId != null);
        boolean hasCompanion = (companionCreativeId != null);
        boolean hasNonLinear = (nonLinearCreativeId != null);

        String result = null;
        if (hasLinear) {
            if (hasCompanion) {
                result = "" + InLineEntity.AdFormat.LINEAR_WITH_COMPANION;
            } else if (linearSkipOffsets != null && linearSkipOffsets.get(linearCreativeId) != null
                    && linearSkipOffsets.get(linearCreativeId) > 0) {
                result = "" + InLineEntity.AdFormat.LINEAR_SKIPPABLE;
            } else {
                result = "" + InLineEntity.AdFormat.LINEAR;
            }
        } else if (hasNonLinear) {
            if (hasCompanion) {
                result = "" + InLineEntity.AdFormat.NONLINEAR_WITH_COMPANION;
            } else {
                result = "" + InLineEntity.AdFormat.NONLINEAR;
            }
        } else if (hasCompanion) {
            result = "" + InLineEntity.AdFormat.COMPANIONS;
        }
        return result;
    }


    public String getLinearCreativeId() {
        return linearCreativeId;
    }

    public String getNonLinearCreativeId() {
        return nonLinearCreativeId;
    }

    public String getCompanionCreativeId() {
        return companionCreativeId;
    }


    /**
     * Fills the tables from a v1 inline document. The creative ids are fixed strings plus "#" plus
     * i, and i is still 0 whenever it is read, because it is only increased just before the loop
     * exits; the ids are therefore "VIDEO#0", "COMPANION#0" and "NONLINEAR#0".
     */
    private void parseV1Inline(VastXmlManager vastManager) {
        List<AdEntity> adEntities =  vastManager.getVast().getAds();
        int i = 0;
        for (AdEntity adEntity : adEntities) {
            // The inline entity is used without a null check. An ad with no inline element throws,
            // and parseVast catches the exception and reports failure.
            com.brirevo.core.vast.v1.InLineEntity inlineEntity = adEntity.getInline();
            com.brirevo.core.vast.v1.InLineEntity.AdFormat adFormat = inlineEntity.getAdFormat();

            // The error and impression URLs are recorded before any creative check, so they are
            // kept even when the ad has no supported format.
            ErrorEntity error =inlineEntity.getError();
            if(error != null )
                errorUrls.add(error.getValue());

            List<ImpressionEntity> impressionEntities = inlineEntity.getImpressions();
            for (ImpressionEntity impressionEntity : impressionEntities) {
                impressionUrls.add(impressionEntity.getUrl().getValue());
            }
            // The linear id is set by the ad's declared format. An id already set by an earlier ad
            // stays set even if this ad's format is not linear.
            if(adFormat != null && (adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.LINEAR)|| adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.LINEAR_WITH_COMPANION))){
                linearCreativeId = "VIDEO" + "#" + i;
            }
            // A companion id requires both a companion-bearing format and at least one companion
            // element, so a declared companion format with an empty list leaves the id unset.
            if(adFormat != null && (adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.COMPANIONS)
                    || adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.LINEAR_WITH_COMPANION)
                    || adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.NONLINEAR_WITH_COMPANION))
                    && inlineEntity.getCompanionAds() != null && inlineEntity.getCompanionAds().getCompanions() != null && inlineEntity.getCompanionAds().getCompanions().size() > 0){
                companionCreativeId = "COMPANION" + "#" + i;
            }
            // A non-linear id likewise requires a non-empty NonLinear list in addition to the
            // declared format.
            if(adFormat != null && (adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.NONLINEAR)
                    || adFormat.equals(com.brirevo.core.vast.v1.InLineEntity.AdFormat.NONLINEAR_WITH_COMPANION))
                    && inlineEntity.getNonLinearAds() != null && inlineEntity.getNonLinearAds().getNonLinears() != null && inlineEntity.getNonLinearAds().getNonLinears().size() > 0){
                nonLinearCreativeId = "NONLINEAR" + "#" + i;
            }

            List<com.brirevo.core.vast.v1.TrackingEntity> trackingEntities;
            // Tests the field, not this ad's format, so an id set by an earlier ad that ended in
            // continue also sends this ad through the linear block under the same key.
            if(linearCreativeId != null){
                trackingEntities = inlineEntity.getTrackings();
                addLinearEvents(linearCreativeId, trackingEntities);

                // The video element is read without a null check. A missing VideoClicks is
                // replaced by a default-constructed entity, so the click code below reads from
                // that object instead of null.
                VideoClicksEntity videoClicksEntity = inlineEntity.getVideo().getVideoClicks();
                if (videoClicksEntity == null) videoClicksEntity = new VideoClicksEntity();
                // The click-through stays null when absent, and then nothing is stored, leaving
                // any earlier value for the id in place.
                String clickThrough = videoClicksEntity.getClickThrough() != null ? videoClicksEntity.getClickThrough().getUrl().getValue() : null;
                if (clickThrough != null) linearClickThroughs.put(linearCreativeId, clickThrough);

                List<String> clickTrackingEntityList = new ArrayList<>();
                for (ClickTrackingEntity clickTrackingEntity : videoClicksEntity.getClickTracking()) {
                    String url = clickTrackingEntity.getUrl().getValue();
                    clickTrackingEntityList.add(url);
                }

                // New click trackers are appended to the id's existing list when there is one;
                // otherwise this list becomes the stored one.
                if (clickTrackingEntityList.size() > 0) {
                    List<String> list = linearClickTrackings.get(linearCreativeId);
                    if (list != null) list.addAll(clickTrackingEntityList);
                    else linearClickTrackings.put(linearCreativeId, clickTrackingEntityList);
                }

                List<String> customClickEntityList = new ArrayList<>();
                for (ClickTrackingEntity customClickEntity : videoClicksEntity.getCustomClick()) {
                    String url = customClickEntity.getUrl().getValue();
                    customClickEntityList.add(url);
                }

                // Custom click URLs follow the same append-or-store rule as the click trackers
                // above.
                if (customClickEntityList.size() > 0) {
                    List<String> list = linearCustomClicks.get(linearCreativeId);
                    if (list != null) list.addAll(customClickEntityList);
                    else linearCustomClicks.put(linearCreativeId, customClickEntityList);
                }

                // Chooses one media file. Formats are tried in the priority order below. Within a
                // format, the highest bitrate not above 1024 wins. For example, MP4 files at 500,
                // 900 and 1500 with a 3GP file at 700 give the MP4 at 900. With only a 3GP at 700
                // and an MP4 at 2000, the 3GP at 700 is chosen.
                List<MediaFileEntity> mediaFileEntities = inlineEntity.getVideo().getMediaFiles();
                int selectedBitrate =0;
                int selectedWidth = 0;
                int selectedHeight = 0;
                String selectedValue = null;

                // Priority order for the selection loop: the first format in this array with a
                // file under the bitrate cap decides the pick.
                MediaFileEntity.MediaFormat[] mediaFormatList = {MediaFileEntity.MediaFormat.VIDEO_MP4,
                        MediaFileEntity.MediaFormat.VIDEO_3GP, MediaFileEntity.MediaFormat.VIDEO_XMATROSKA,
                        MediaFileEntity.MediaFormat.VIDEO_WEBM};

                for (MediaFileEntity.MediaFormat mediaFormat : mediaFormatList) {
                    for(MediaFileEntity mediaFileEntity : mediaFileEntities){
                        if(mediaFileEntity.getType() == null || !mediaFileEntity.getType().equals(mediaFormat))
                            continue;

                        // Because the test is >=, a later file with the same bitrate replaces an
                        // earlier one. A file above 1024 is never picked by this loop, whatever
                        // its format.
                        if (mediaFileEntity.getBitrate() >= selectedBitrate && mediaFileEntity.getBitrate() <= 1024) {
                            selectedBitrate = mediaFileEntity.getBitrate();
                            selectedValue = mediaFileEntity.getUrl().getValue();
                            selectedWidth = mediaFileEntity.getWidth();
                            selectedHeight = mediaFileEntity.getHeight();
                        }
                    }
                    // The loop stops at the first format that produced a pick, so a lower-priority
                    // format is examined only when every higher one had no qualifying file.
                    if(selectedValue != null)
                        break;
                }

                // When nothing qualified, a lone media file is taken whatever its type or bitrate;
                // two or more non-qualifying files leave the pick empty.
                if(selectedValue == null && mediaFileEntities.size() == 1){
                    selectedValue = mediaFileEntities.get(0).getUrl().getValue();
                    selectedWidth = mediaFileEntities.get(0).getWidth();
                    selectedHeight = mediaFileEntities.get(0).getHeight();
                }

                // Rescans the MP4 files against the bitrate already selected. An MP4 can replace
                // the pick only at an equal or higher bitrate up to 1024; the single-file fallback
                // above left the bitrate at 0.
                for(MediaFileEntity mediaFileEntity : mediaFileEntities){
                    if(mediaFileEntity.getType() == null || !mediaFileEntity.getType().equals(MediaFileEntity.MediaFormat.VIDEO_MP4))
                        continue;

                    if(mediaFileEntity.getBitrate() >= selectedBitrate && mediaFileEntity.getBitrate() <= 1024){
                        selectedBitrate = mediaFileEntity.getBitrate();
                        selectedValue = mediaFileEntity.getUrl().getValue();
                        selectedWidth = mediaFileEntity.getWidth();
                        selectedHeight = mediaFileEntity.getHeight();
                    }
                }

                // Nothing is stored when no file was chosen, and the v1 path then continues
                // without reporting an error.
                if(selectedValue != null){
                    linearMediaUrls.put(linearCreativeId, selectedValue);
                    linearMediaWidths.put(linearCreativeId, selectedWidth);
                    linearMediaHeights.put(linearCreativeId, selectedHeight);
                }
                // The skip offset is stored even when no media file was chosen, so
                // getLinearSkipOffset works for this id while getLinearMediaWidth throws.
                int skipOffset = inlineEntity.getVideo().getSkipOffset();
                linearSkipOffsets.put(linearCreativeId, skipOffset);
            }

            // When companion data is already stored, for example by the v2 path earlier in the
            // chain, continue skips this ad's companion and non-linear blocks as well as the final
            // break. The loop then moves on to the next ad with i still 0.
            if(companionCreativeId != null){
                if(companionResources.size()>0) continue;

                CompanionAdsEntity companionAdsEntity = inlineEntity.getCompanionAds();
                CompanionAdsEntity.RequiredType requiredType = companionAdsEntity.getRequired();

                    // Only a default label exists, so every non-null required type runs the same
                    // code; a null required type makes the switch throw NullPointerException.
                    switch (requiredType){
                        default:
                            for(CompanionEntity companionEntity : companionAdsEntity.getCompanions()){
                                CodeEntity codeEntity = companionEntity.getCode();


                                // The width and height are stored before the resource check, so a
                                // companion without a code element still has a size on record.
                                int w =companionEntity.getWidth();
                                int h = companionEntity.getHeight();
                                companionWidths.put(companionCreativeId, w);
                                companionHeights.put(companionCreativeId, h);

                                if(codeEntity != null ) companionResources.put(companionCreativeId, codeEntity.getValue());

                                // Companion trackers go under "COMPANION#0" plus the event, the
                                // same key that getCompanionCreativeViewUrls builds from
                                // companionCreativeId.
                                trackingEntities = companionEntity.getTrackings();


                                addCompanionEvents(companionCreativeId, trackingEntities);
                                CompanionClickThroughEntity companionClickThroughEntity = companionEntity.getCompanionClickThrough();
                                // The click-through entity's URL is dereferenced without a check,
                                // so an entity without a URL throws here.
                                if(companionClickThroughEntity != null && companionClickThroughEntity.getUrl().getValue() != null ){
                                    companionClickThroughs.put(companionCreativeId, companionClickThroughEntity.getUrl().getValue());
                                }

                                List<String> companionClickTrackingEntityList = new ArrayList<>();
                                for(CompanionClickTrackingEntity companionClickTrackingEntity : companionEntity.getCompanionClickTracking()){
                                    String url = companionClickTrackingEntity.getUrl().getValue();
                                    companionClickTrackingEntityList.add(url);
                                }

                                if(companionClickTrackingEntityList.size() > 0){
                                    List<String> list = companionClickTrackings.get(companionCreativeId);
                                    if(list != null) list.addAll(companionClickTrackingEntityList);
                                    else companionClickTrackings.put(companionCreativeId, companionClickTrackingEntityList);
                                }
                                // This break leaves the companion for-loop, not the switch, so
                                // only the first companion in the list is read.
                                break;
                            }
                    }
            }

            if(nonLinearCreativeId != null){
                // Same skip rule as the companion block, keyed on stored non-linear resources.
                if(nonLinearResources.size() > 0 ) continue;

                NonLinearAdsEntity nonLinearAdsEntity = inlineEntity.getNonLinearAds();

                for(NonLinearEntity nonLinearEntity : nonLinearAdsEntity.getNonLinears()){
                    NonLinearEntity.ResourceType resourceType = nonLinearEntity.getResourceType();
                    nonLinearEntity.getCreativeType();
                    // Only items with a STATIC resource type are considered; the first one found
                    // is used and the rest are ignored.
                    if (resourceType.equals(NonLinearEntity.ResourceType.STATIC)) {
                        int w = nonLinearEntity.getWidth();
                        int h = nonLinearEntity.getHeight();
                        // The size and minimum duration are stored for the id even when the item
                        // has no URL, so the resource may be missing while the sizes exist.
                        int minSuggestedDuration = nonLinearEntity.getMinSuggestedDuration();

                        nonLinearWidths.put(nonLinearCreativeId, w);
                        nonLinearHeights.put(nonLinearCreativeId, h);
                        nonLinearMinDurations.put(nonLinearCreativeId, minSuggestedDuration);

                        if (nonLinearEntity.getUrl() != null)
                            nonLinearResources.put(nonLinearCreativeId, nonLinearEntity.getUrl().getValue());

                        // Trackers come from the enclosing NonLinearAds element rather than from
                        // the chosen item, so all its items share them.
                        trackingEntities = nonLinearAdsEntity.getTrackings();
                        addNonLinearEvents(nonLinearCreativeId, trackingEntities);
                        NonLinearClickThroughEntity nonLinearClickThroughEntity = nonLinearEntity.getNonLinearClickThrough();
                        if (nonLinearClickThroughEntity != null &&
                                nonLinearClickThroughEntity.getUrl().getValue() != null) {
                            nonLinearClickThroughs.put(nonLinearCreativeId, nonLinearClickThroughEntity.getUrl().getValue());
                        }

                        List<String> nonLinearClickTrackingEntityList = new ArrayList<>();
                        for (NonLinearClickTrackingEntity nonLinearClickTrackingEntity : nonLinearEntity.getNonLinearClickTracking()) {
                            String url = nonLinearClickTrackingEntity.getUrl().getValue();
                            nonLinearClickTrackingEntityList.add(url);
                        }

                        if (nonLinearClickTrackingEntityList.size() > 0) {
                            List<String> list = nonLinearClickTrackings.get(nonLinearCreativeId);
                            if (list != null)
                                list.addAll(nonLinearClickTrackingEntityList);
                            else
                                nonLinearClickTrackings.put(nonLinearCreativeId, nonLinearClickTrackingEntityList);
                        }
                        break;
                    }
                }
            }
            // The increment is followed at once by break, so i is never read at a value above 0
            // and only one ad reaches this point per call.
            i++;
            // only the first ad that is not skipped above is processed
            break;
        }

    }


    /**
     * Returns null for an inline document, whose data goes straight into the tables, and for a
     * wrapper that cannot be followed. Otherwise it returns the fetched body as the next document
     * for parseVast. The v1 wrapper path records no trackers or impressions of its own.
     */
    private synchronized String parseVastV1(String xmlString) throws Exception {
        VastXmlManager vastManager = new VastXmlManager();
        vastManager.parseVastXml(xmlString);
        VideoAdServingTemplateEntity videoAdServingTemplate = vastManager.getVast();

        if (videoAdServingTemplate != null) {
            // The document counts as inline or as wrapper according to the manager's check;
            // anything else falls through and returns null, which parseVast reads as success.
            if (vastManager.isInline(videoAdServingTemplate)) {
                parseV1Inline(vastManager);
            }
            else {
                String wrapperTagUrl = getWrapperTagUri(vastManager);
                // The counter rises before the fetch, so a failed fetch still uses up one of the
                // 20 allowed hops.
                if (wrapperTagUrl != null && wrapperDepth < 20) {
                    wrapperDepth++;

                    // The RxJava 1 toBlocking().first() call waits on the calling thread for the
                    // first emission. An error is rethrown from first() and reaches the catch in
                    // parseVast, and a stream with no items throws as well. The two callbacks only
                    // log.
                    Response<ResponseBody> response = dataEngine.fetchUrlResponse(wrapperTagUrl)
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    VMLog.e("processVastV1.doOnError()", throwable);
                                }
                            })
                            .doOnNext(new Action1<Response<ResponseBody>>() {
                                @Override
                                public void call(Response<ResponseBody> responseBodyResponse) {
                                    VMLog.d("processVastV1.doOnNext():" + responseBodyResponse);
                                }
                            }).toBlocking().first();
                    // A missing response or body returns null, which ends the chain with success,
                    // not failure.
                    if (response != null && response.body() != null) {
                        return StreamUtils.streamToString(response.body().byteStream());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Appends each tracker URL to the list for creativeId + "$" + event, creating the list on
     * first use. Repeated URLs are kept, so two identical trackers fire twice when the list is
     * used.
     */
    private void addLinearEvents(String creativeId, List<com.brirevo.core.vast.v1.TrackingEntity> trackingEntities) {
        for (com.brirevo.core.vast.v1.TrackingEntity trackingEntity : trackingEntities) {
            com.brirevo.core.vast.v1.TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = linearTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                linearTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getUrl().getValue());
        }
    }

    /**
     * Same grouping as addLinearEvents, written into the companion tracking map.
     */
    private void addCompanionEvents(String creativeId, List<com.brirevo.core.vast.v1.TrackingEntity> trackingEntities) {
        for (com.brirevo.core.vast.v1.TrackingEntity trackingEntity : trackingEntities) {
            com.brirevo.core.vast.v1.TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = companionTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                companionTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getUrl().getValue());
        }
    }

    /**
     * Same grouping as addLinearEvents, written into the non-linear tracking map.
     */
    private void addNonLinearEvents(String creativeId, List<com.brirevo.core.vast.v1.TrackingEntity> trackingEntities) {
        for (com.brirevo.core.vast.v1.TrackingEntity trackingEntity : trackingEntities) {
            com.brirevo.core.vast.v1.TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = nonLinearTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                nonLinearTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getUrl().getValue());
        }
    }

    /**
     * Reads the tag URI of the first ad only; an empty ad list gives null. The first ad's wrapper
     * element is used without a null check.
     */
    private String getWrapperTagUri(VastXmlManager vastManager) {
        List<AdEntity> adEntities =  vastManager.getVast().getAds();
        String wrapperTagUri = null;
        if(adEntities.size() > 0){
            AdEntity adEntity = adEntities.get(0);
            VastAdTagUriEntity vastAdTagUriEntity = adEntity.getWrapper().getVastAdTagUri();
            if(vastAdTagUriEntity != null) wrapperTagUri = vastAdTagUriEntity.getValue();
        }
        return wrapperTagUri;
    }

    /**
     * Same as getWrapperTagUri but for the v2 entity classes; any ad after the first is ignored.
     */
    private String getWrapperTagUriV2(com.brirevo.core.vast.v2.VastXmlManager vastManager) {
        List<com.brirevo.core.vast.v2.AdEntity> adEntities = vastManager.getVast().getAds();
        String wrapperTagUri = null;
        if(adEntities.size() > 0){
            com.brirevo.core.vast.v2.AdEntity adEntity = adEntities.get(0);
            com.brirevo.core.vast.v2.VastAdTagUriEntity vastAdTagUriEntity = adEntity.getWrapper().getVastAdTagUri();
            if(vastAdTagUriEntity != null) wrapperTagUri = vastAdTagUriEntity.getValue();
        }
        return wrapperTagUri;
    }

    /**
     * Returns the fetched next document, null when the inline parse or the fetch ended cleanly, or
     * an error text that parseVast treats as failure. A document that is neither inline nor
     * wrapper yields "VAST parsing error!".
     */
    private synchronized String parseVastV2(String xmlString) throws Exception {
        com.brirevo.core.vast.v2.VastXmlManager vastManager = new com.brirevo.core.vast.v2.VastXmlManager();
        vastManager.parseVastXml(xmlString);

        if (vastManager.isInline()) {
            return parseV2Inline(vastManager);
        } else if (vastManager.isWrapper()) {
             // Wrapper trackers are stored before the fetch, so they come ahead of the inline ones
             // in every list they share. The returned value is ignored because parseV2Wrapper
             // returns only null.
             parseV2Wrapper(vastManager);

            String wrapperTagUrl = getWrapperTagUriV2(vastManager);
            String vastXml = null;
            // Unlike the v1 path, a wrapper without a tag URI or past 20 fetches falls through to
            // the error text below, and parseVast reports failure.
            if (wrapperTagUrl != null && wrapperDepth < 20) {
                wrapperDepth++;

                Response<ResponseBody> response = dataEngine.fetchUrlResponse(wrapperTagUrl)
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                VMLog.e("processVastV2.doOnError()", throwable);
                            }
                        })
                        .doOnNext(new Action1<Response<ResponseBody>>() {
                            @Override
                            public void call(Response<ResponseBody> responseBodyResponse) {
                                VMLog.d("processVastV2.doOnNext():" + responseBodyResponse);
                            }
                        }).toBlocking().first();

                // A null response ends the chain with success and no further document.
                if(response == null)
                    return null;
                // The body is dereferenced without a check, so a response with no body throws and
                // parseVast reports failure.
                vastXml = StreamUtils.streamToString(response.body().byteStream());
                VMLog.d("vastBody = " + vastXml);

                // An empty body falls through to the error text, which parseVast reports as
                // failure.
                if (vastXml != null && !vastXml.isEmpty())
                    return vastXml;
            }
            return "VAST wrapper contains no [INLINE] data!";
        }
        return "VAST parsing error!";
    }

    /**
     * Fills the tables from the first ad of a v2 inline document. Returns null on success, or
     * "VAST parse error" when a linear creative has no usable media or a chosen non-linear image
     * has no URL. Data stored before that return stays in the tables.
     */
    private String parseV2Inline(com.brirevo.core.vast.v2.VastXmlManager vastManager) {
        VastEntity vastEntity = vastManager.getVast();
        if (vastEntity != null) {

            List<com.brirevo.core.vast.v2.AdEntity> adEntities = vastEntity.getAds();
            int i = 0;
            for (com.brirevo.core.vast.v2.AdEntity adEntity : adEntities) {
                InLineEntity inlineEntity = adEntity.getInline();
                // An ad without an inline element stores nothing. The method still breaks after
                // this ad and returns null, which counts as success.
                if (inlineEntity != null) {
                    List<TrackingEntity> trackingEntities;
                    com.brirevo.core.vast.v2.ErrorEntity errorEntity = inlineEntity.getError();
                    if (errorEntity != null)
                        errorUrls.add(errorEntity.getValue());

                    List<com.brirevo.core.vast.v2.ImpressionEntity> impressionEntities = inlineEntity.getImpressions();
                    for (com.brirevo.core.vast.v2.ImpressionEntity impressionEntity : impressionEntities) {
                        impressionUrls.add(impressionEntity.getValue());
                    }

                    // Creatives are handled in document order. A second creative of the same kind
                    // reuses the same id, appends its trackers and replaces the single-valued
                    // entries such as the click-through and media URL.
                    for (CreativeEntity creativeEntity : inlineEntity.getCreatives()) {
                        CreativeEntity.CreativeType creativeType = creativeEntity.getCreativeType();
                        switch (creativeType) {
                            case LINEAR:
                                LinearEntity linearEntity = creativeEntity.getLinear();
                                // This continue moves on to the next creative, not the next ad,
                                // because the switch is nested in the creatives loop.
                                if (linearEntity == null) continue;

                                // The id is the creative type's string form plus "#0", the same
                                // string the wrapper path builds. This shared id is what merges
                                // wrapper and inline tracking under one key.
                                linearCreativeId = creativeType + "#" + i;
                                VMLog.d("linearCreativeId inline = " + linearCreativeId);

                                trackingEntities = linearEntity.getTrackings();
                                addLinearV2Events(linearCreativeId, trackingEntities);

                                com.brirevo.core.vast.v2.VideoClicksEntity videoClicksEntity = linearEntity.getVideoClicks();
                                if (videoClicksEntity != null) {
                                    ClickThroughEntity clickThroughEntity = videoClicksEntity.getClickThrough();
                                    if (clickThroughEntity != null) {
                                        // A click-through element is stored even when its value is
                                        // null.
                                        linearClickThroughs.put(linearCreativeId, clickThroughEntity.getValue());
                                    }

                                    List<String> clickTrackingEntityList = new ArrayList<>();
                                    List<com.brirevo.core.vast.v2.ClickTrackingEntity> clickTrackingEntities = videoClicksEntity.getClickTracking();
                                    VMLog.d("inline linearClickTrackings.size(): " + clickTrackingEntities.size());
                                    for (com.brirevo.core.vast.v2.ClickTrackingEntity clickTrackingEntity : clickTrackingEntities) {
                                        clickTrackingEntityList.add(clickTrackingEntity.getValue());
                                    }
                                    if (clickTrackingEntityList.size() > 0) {
                                        List<String> list = linearClickTrackings.get(linearCreativeId);
                                        if (list != null) {
                                            list.addAll(clickTrackingEntityList);
                                        } else {
                                            linearClickTrackings.put(linearCreativeId, clickTrackingEntityList);
                                        }
                                    }

                                    List<String> customClickEntityList = new ArrayList<>();
                                    for (com.brirevo.core.vast.v2.ClickTrackingEntity customClickEntity : videoClicksEntity.getCustomClick()) {
                                        customClickEntityList.add(customClickEntity.getValue());
                                    }
                                    if (customClickEntityList.size() > 0) {
                                        List<String> list = linearCustomClicks.get(linearCreativeId);
                                        if (list != null) list.addAll(customClickEntityList);
                                        else linearCustomClicks.put(linearCreativeId, customClickEntityList);
                                    }
                                }

                                // Same format priority and 1024 bitrate cap as the v1 selection,
                                // without the extra MP4 rescan.
                                List<com.brirevo.core.vast.v2.MediaFileEntity> mediaFileEntities = linearEntity.getMediaFiles();
                                int selectedBitrate = 0;
                                int selectedWidth = 0;
                                int selectedHeight = 0;
                                String selectedValue = null;

                                com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat[] mediaFormatList = {
                                        com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat.VIDEO_MP4,
                                        com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat.VIDEO_3GP,
                                        com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat.VIDEO_XMATROSKA,
                                        com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat.VIDEO_WEBM};

                                for (com.brirevo.core.vast.v2.MediaFileEntity.MediaFormat mediaFormat : mediaFormatList) {
                                    for (com.brirevo.core.vast.v2.MediaFileEntity mediaFileEntity : mediaFileEntities) {
                                        if (mediaFileEntity.getType() == null || !mediaFileEntity.getType().equals(mediaFormat))
                                            continue;

                                        if (mediaFileEntity.getBitrate() >= selectedBitrate && mediaFileEntity.getBitrate() <= 1024) {
                                            selectedBitrate = mediaFileEntity.getBitrate();
                                            selectedValue = mediaFileEntity.getValue();
                                            selectedWidth = mediaFileEntity.getWidth();
                                            selectedHeight = mediaFileEntity.getHeight();
                                        }
                                    }
                                    if (selectedValue != null)
                                        break;
                                }

                                // When nothing qualified, a lone file is taken whatever its type
                                // or bitrate; with several non-qualifying files the pick stays
                                // empty.
                                if (selectedValue == null && mediaFileEntities.size() == 1) {
                                    selectedValue = mediaFileEntities.get(0).getValue();
                                    selectedWidth = mediaFileEntities.get(0).getWidth();
                                    selectedHeight = mediaFileEntities.get(0).getHeight();
                                }

                                if (selectedValue != null) {
                                    linearMediaUrls.put(linearCreativeId, selectedValue);
                                    linearMediaWidths.put(linearCreativeId, selectedWidth);
                                    linearMediaHeights.put(linearCreativeId, selectedHeight);
                                } else {
                                    // Returning here abandons the remaining creatives. parseVast
                                    // then ends the chain with failure, while the trackers and
                                    // clicks already stored for this id remain.
                                    return "VAST parse error";
                                }

                                // The skip offset is stored only after a media file was chosen.
                                int skipOffset = linearEntity.getSkipOffset();
                                linearSkipOffsets.put(linearCreativeId, skipOffset);
                                break;
                            case NONLINEAR:
                                // A NONLINEAR creative with no NonLinear items is skipped without
                                // setting an id.
                                if (creativeEntity.getNonLinearAds() == null || creativeEntity.getNonLinearAds().getNonLinears() == null || creativeEntity.getNonLinearAds().getNonLinears().size() <= 0)
                                    continue;
                                com.brirevo.core.vast.v2.NonLinearAdsEntity nonLinearAdsEntity = creativeEntity.getNonLinearAds();
                                for (com.brirevo.core.vast.v2.NonLinearEntity nonLinearEntity : nonLinearAdsEntity.getNonLinears()) {
                                    StaticResourceEntity staticResourceEntity = nonLinearEntity.getStaticResource();
                                    // && binds tighter than ||, so an item is skipped when it has
                                    // no static resource or when its creative type is none of
                                    // JPEG, JPG, GIF or PNG.
                                    if (staticResourceEntity == null || !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPEG) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPG) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_GIF) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_PNG))
                                        continue;
                                    // The id is set before the URL check, so an image without a
                                    // URL leaves nonLinearCreativeId set even though the method
                                    // returns an error.
                                    nonLinearCreativeId = creativeType + "#" + i;
                                    String url = staticResourceEntity.getValue();
                                    if(url != null) {
                                        nonLinearResources.put(nonLinearCreativeId, url);
                                        int w = nonLinearEntity.getWidth();
                                        int h = nonLinearEntity.getHeight();
                                        int minSuggestedDuration = nonLinearEntity.getMinSuggestedDuration();
                                        String format = staticResourceEntity.getCreativeType().toString();
                                        nonLinearWidths.put(nonLinearCreativeId, w);
                                        nonLinearHeights.put(nonLinearCreativeId, h);
                                        nonLinearCreativeTypes.put(nonLinearCreativeId, format);
                                        nonLinearMinDurations.put(nonLinearCreativeId, minSuggestedDuration);


                                        // Trackers come from the NonLinearAds element, so all of
                                        // its items share one set.
                                        trackingEntities = nonLinearAdsEntity.getTrackings();
                                        addNonLinearV2Events(nonLinearCreativeId, trackingEntities);
                                        com.brirevo.core.vast.v2.NonLinearClickThroughEntity nonLinearClickThroughEntity = nonLinearEntity.getNonLinearClickThrough();
                                        if (nonLinearClickThroughEntity != null &&
                                                nonLinearClickThroughEntity.getValue() != null) {
                                            nonLinearClickThroughs.put(nonLinearCreativeId, nonLinearClickThroughEntity.getValue());
                                        }

                                        List<String> nonLinearClickTrackingEntityList = new ArrayList<>();
                                        for (com.brirevo.core.vast.v2.NonLinearClickTrackingEntity nonLinearClickTrackingEntity : nonLinearEntity.getNonLinearClickTracking()) {
                                            nonLinearClickTrackingEntityList.add(nonLinearClickTrackingEntity.getValue());
                                        }

                                        if (nonLinearClickTrackingEntityList.size() > 0) {
                                            List<String> list = nonLinearClickTrackings.get(nonLinearCreativeId);
                                            if (list != null)
                                                list.addAll(nonLinearClickTrackingEntityList);
                                            else
                                                nonLinearClickTrackings.put(nonLinearCreativeId, nonLinearClickTrackingEntityList);
                                        }
                                        // Only the first item with a usable image and URL is
                                        // stored; the break leaves the item loop.
                                        break;
                                    }else {
                                        // A qualifying image whose URL is null ends the whole
                                        // inline parse with an error.
                                        return "VAST parse error";
                                    }
                                }
                                break;
                            case COMPANIONS:
                                com.brirevo.core.vast.v2.CompanionAdsEntity companionAdsEntity = creativeEntity.getCompanionAds();
                                // A companion creative with no companion elements is skipped,
                                // leaving any earlier companion choice in place.
                                if (companionAdsEntity == null || companionAdsEntity.getCompanions() == null || companionAdsEntity.getCompanions().size() <= 0)
                                    continue;

                                com.brirevo.core.vast.v2.CompanionAdsEntity.RequiredType requiredType = companionAdsEntity.getRequired();
                                // Only a default label exists, so every non-null required type is
                                // handled alike; a null value throws NullPointerException.
                                switch (requiredType) {
                                    default:
                                        for (com.brirevo.core.vast.v2.CompanionEntity companionEntity : companionAdsEntity.getCompanions()) {
                                            boolean isCompanionAdded = false;

                                            int w = companionEntity.getWidth();
                                            int h = companionEntity.getHeight();

                                            // The key is built from size rather than position, for
                                            // example the creative type string followed by
                                            // "#300x250" for width 300 and height 250. Companions
                                            // of equal size share one key.
                                            String tempCompanionCreativeId = creativeType + "#" + w + "x" + h;

                                            StaticResourceEntity staticResourceEntity = companionEntity.getStaticResource();

                                            // Only static images of the four listed types can be
                                            // accepted; other companions still contribute trackers
                                            // below.
                                            if (staticResourceEntity != null &&
                                                    (staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPEG) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPG) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_GIF) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_PNG))){
                                                String tempCompanionResource = staticResourceEntity.getValue();

                                                com.brirevo.core.vast.v2.CompanionClickThroughEntity companionClickThroughEntity = companionEntity.getCompanionClickThrough();
                                                String tempCompanionClickThrough = companionClickThroughEntity != null ? companionClickThroughEntity.getValue() : null;
                                                String tempCompanionCreativeType = staticResourceEntity.getCreativeType().toString();

                                                // Acceptance needs both a non-empty resource and a
                                                // non-empty click-through; a companion lacking
                                                // either is examined but not chosen.
                                                if(tempCompanionResource != null && !tempCompanionResource.isEmpty() && tempCompanionClickThrough != null && !tempCompanionClickThrough.isEmpty()){
                                                    isCompanionAdded = true;
                                                    companionCreativeId = tempCompanionCreativeId;

                                                    // Each map is cleared before the put so that exactly
                                                    // one companion is on record. A companion accepted
                                                    // earlier, for instance by a wrapper, is replaced.
                                                    companionResources.clear();
                                                    companionResources.put(companionCreativeId, tempCompanionResource);

                                                    companionClickThroughs.clear();
                                                    companionClickThroughs.put(companionCreativeId, companionClickThroughEntity.getValue());

                                                    companionWidths.clear();
                                                    companionWidths.put(companionCreativeId, w);
                                                    companionHeights.clear();
                                                    companionHeights.put(companionCreativeId, h);
                                                    companionCreativeTypes.clear();
                                                    companionCreativeTypes.put(companionCreativeId, tempCompanionCreativeType);
                                                }
                                            }

                                            // tracking and click trackers are stored under the
                                            // size-based id of every companion examined, accepted or
                                            // not
                                            addCompanionV2Events(tempCompanionCreativeId, companionEntity.getTrackings());


                                            List<String> companionClickTrackingEntityList = new ArrayList<>();
                                            for (com.brirevo.core.vast.v2.CompanionClickTrackingEntity companionClickTrackingEntity : companionEntity.getCompanionClickTracking()) {
                                                companionClickTrackingEntityList.add(companionClickTrackingEntity.getValue());
                                            }

                                            if (companionClickTrackingEntityList.size() > 0) {
                                                List<String> list = companionClickTrackings.get(tempCompanionCreativeId);
                                                if (list != null)
                                                    list.addAll(companionClickTrackingEntityList);
                                                else
                                                    companionClickTrackings.put(tempCompanionCreativeId, companionClickTrackingEntityList);
                                            }

                                            // The first accepted companion stops the scan.
                                            // Companions examined before it have already had their
                                            // trackers and click trackers stored under their own
                                            // size ids.
                                            if (isCompanionAdded) {
                                                break;
                                            }
                                        }
                                        break;
                                }
                                break;
                        }

                    }
                }
                i++;
                // only the first ad is processed
                break;
            }
        }
        return null;
    }


    /**
     * Collects the wrapper's own error, impression, tracking and click data into the shared
     * tables, so they merge with the inline data that follows. It stores no media, linear
     * click-through or skip offset. Only the first ad is read, and the method returns null in
     * every case.
     */
    private String parseV2Wrapper(com.brirevo.core.vast.v2.VastXmlManager vastManager) {
        VastEntity vastEntity = vastManager.getVast();
        if (vastEntity != null) {
            List<com.brirevo.core.vast.v2.AdEntity> adEntities = vastEntity.getAds();
            int i = 0;
            for (com.brirevo.core.vast.v2.AdEntity adEntity : adEntities) {
                WrapperEntity wrapperEntity = adEntity.getWrapper();
                // An ad without a wrapper element stores nothing from this document.
                if (wrapperEntity != null) {
                    List<TrackingEntity> trackingEntities;
                    com.brirevo.core.vast.v2.ErrorEntity errorEntity = wrapperEntity.getError();
                    if (errorEntity != null)
                        errorUrls.add(errorEntity.getValue());

                    List<com.brirevo.core.vast.v2.ImpressionEntity> impressionEntities = wrapperEntity.getImpressions();
                    for (com.brirevo.core.vast.v2.ImpressionEntity impressionEntity : impressionEntities) {
                        impressionUrls.add(impressionEntity.getValue());
                    }

                    for (CreativeEntity creativeEntity : wrapperEntity.getCreatives()) {
                        CreativeEntity.CreativeType creativeType = creativeEntity.getCreativeType();
                        switch (creativeType) {
                            case LINEAR:
                                LinearEntity linearEntity = creativeEntity.getLinear();
                                if (linearEntity == null) continue;

                                // Builds the same id the inline path will build, so for example
                                // wrapper START [w] and inline START [n] give [w, n] from
                                // getStartUrls. A wrapper linear creative also makes getAdFormat
                                // report a linear format even if the inline has none.
                                linearCreativeId = creativeType + "#" + i;
                                VMLog.d("linearCreativeId wrapper = " + linearCreativeId);

                                trackingEntities = linearEntity.getTrackings();
                                addLinearV2Events(linearCreativeId, trackingEntities);

                                // Only click trackers and custom clicks are taken here; any
                                // wrapper click-through is not read.
                                com.brirevo.core.vast.v2.VideoClicksEntity videoClicksEntity = linearEntity.getVideoClicks();
                                if (videoClicksEntity != null) {
                                    List<com.brirevo.core.vast.v2.ClickTrackingEntity> clickTrackingEntities = videoClicksEntity.getClickTracking();
                                    VMLog.d("wrapper linearClickTrackings.size(): " + clickTrackingEntities.size());
                                    List<String> clickTrackingEntityList = new ArrayList<>();
                                    for (com.brirevo.core.vast.v2.ClickTrackingEntity clickTrackingEntity : clickTrackingEntities) {
                                        clickTrackingEntityList.add(clickTrackingEntity.getValue());
                                    }
                                    if (clickTrackingEntityList.size() > 0) {
                                        List<String> list = linearClickTrackings.get(linearCreativeId);
                                        if (list != null) {
                                            list.addAll(clickTrackingEntityList);
                                        } else {
                                            linearClickTrackings.put(linearCreativeId, clickTrackingEntityList);
                                        }
                                    }

                                    List<com.brirevo.core.vast.v2.ClickTrackingEntity> customClickEntities = videoClicksEntity.getCustomClick();
                                    List<String> customClickEntityList = new ArrayList<>();
                                    for (com.brirevo.core.vast.v2.ClickTrackingEntity customClickEntity : customClickEntities) {
                                        customClickEntityList.add(customClickEntity.getValue());
                                    }
                                    if (customClickEntityList.size() > 0) {
                                        List<String> list = linearCustomClicks.get(linearCreativeId);
                                        if (list != null) list.addAll(customClickEntityList);
                                        else linearCustomClicks.put(linearCreativeId, customClickEntityList);
                                    }
                                }
                                break;
                            case NONLINEAR:
                                com.brirevo.core.vast.v2.NonLinearAdsEntity nonLinearAdsEntity = creativeEntity.getNonLinearAds();
                                if (nonLinearAdsEntity == null || nonLinearAdsEntity.getNonLinears() == null || nonLinearAdsEntity.getNonLinears().size() <= 0)
                                    continue;

                                for (com.brirevo.core.vast.v2.NonLinearEntity nonLinearEntity : nonLinearAdsEntity.getNonLinears()) {
                                    StaticResourceEntity staticResourceEntity = nonLinearEntity.getStaticResource();
                                    if (staticResourceEntity == null || !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPEG) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPG) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_GIF) &&
                                            !staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_PNG))
                                        continue;

                                    // Only the id, the ads-level trackers and the click trackers
                                    // of the first usable image item are stored; sizes and
                                    // resource come from the inline document.
                                    nonLinearCreativeId = creativeType + "#" + i;

                                    trackingEntities = nonLinearAdsEntity.getTrackings();
                                    addNonLinearV2Events(nonLinearCreativeId, trackingEntities);

                                    List<String> nonLinearClickTrackingEntityList = new ArrayList<>();
                                    for (com.brirevo.core.vast.v2.NonLinearClickTrackingEntity nonLinearClickTrackingEntity : nonLinearEntity.getNonLinearClickTracking()) {
                                        nonLinearClickTrackingEntityList.add(nonLinearClickTrackingEntity.getValue());
                                    }

                                    if (nonLinearClickTrackingEntityList.size() > 0) {
                                        List<String> list = nonLinearClickTrackings.get(nonLinearCreativeId);
                                        if (list != null)
                                            list.addAll(nonLinearClickTrackingEntityList);
                                        else
                                            nonLinearClickTrackings.put(nonLinearCreativeId, nonLinearClickTrackingEntityList);
                                    }
                                    // Stops after the first item that passed the image-type check.
                                    break;
                                }
                                break;
                            case COMPANIONS:
                                // Companion handling matches the inline path. A companion accepted
                                // here stays in force unless the inline document later accepts
                                // one, which clears and replaces it.
                                com.brirevo.core.vast.v2.CompanionAdsEntity companionAdsEntity = creativeEntity.getCompanionAds();
                                if (companionAdsEntity == null || companionAdsEntity.getCompanions() == null || companionAdsEntity.getCompanions().size() <= 0)
                                    continue;

                                com.brirevo.core.vast.v2.CompanionAdsEntity.RequiredType requiredType = companionAdsEntity.getRequired();
                                switch (requiredType) {
                                    default:
                                        for (com.brirevo.core.vast.v2.CompanionEntity companionEntity : companionAdsEntity.getCompanions()) {
                                            boolean isCompanionAdded = false;

                                            int w = companionEntity.getWidth();
                                            int h = companionEntity.getHeight();

                                            String tempCompanionCreativeId = creativeType + "#" + w + "x" + h;

                                            StaticResourceEntity staticResourceEntity = companionEntity.getStaticResource();

                                            if (staticResourceEntity != null &&
                                                    (staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPEG) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_JPG) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_GIF) ||
                                                            staticResourceEntity.getCreativeType().equals(StaticResourceEntity.MediaFormat.IMAGE_PNG))){
                                                String tempCompanionResource = staticResourceEntity.getValue();

                                                com.brirevo.core.vast.v2.CompanionClickThroughEntity companionClickThroughEntity = companionEntity.getCompanionClickThrough();
                                                String tempCompanionClickThrough = companionClickThroughEntity != null ? companionClickThroughEntity.getValue() : null;
                                                String tempCompanionCreativeType = staticResourceEntity.getCreativeType().toString();

                                                if(tempCompanionResource != null && !tempCompanionResource.isEmpty() && tempCompanionClickThrough != null && !tempCompanionClickThrough.isEmpty()){
                                                    isCompanionAdded = true;
                                                    companionCreativeId = tempCompanionCreativeId;

                                                    companionResources.clear();
                                                    companionResources.put(companionCreativeId, tempCompanionResource);

                                                    companionClickThroughs.clear();
                                                    companionClickThroughs.put(companionCreativeId, companionClickThroughEntity.getValue());

                                                    companionWidths.clear();
                                                    companionWidths.put(companionCreativeId, w);
                                                    companionHeights.clear();
                                                    companionHeights.put(companionCreativeId, h);
                                                    companionCreativeTypes.clear();
                                                    companionCreativeTypes.put(companionCreativeId, tempCompanionCreativeType);
                                                }
                                            }

                                            // Trackers go under the size-based id, so they reach
                                            // getCompanionCreativeViewUrls only if the finally
                                            // accepted companion has the same width and height.
                                            addCompanionV2Events(tempCompanionCreativeId, companionEntity.getTrackings());


                                            List<String> companionClickTrackingEntityList = new ArrayList<>();
                                            for (com.brirevo.core.vast.v2.CompanionClickTrackingEntity companionClickTrackingEntity : companionEntity.getCompanionClickTracking()) {
                                                companionClickTrackingEntityList.add(companionClickTrackingEntity.getValue());
                                            }

                                            if (companionClickTrackingEntityList.size() > 0) {
                                                List<String> list = companionClickTrackings.get(tempCompanionCreativeId);
                                                if (list != null)
                                                    list.addAll(companionClickTrackingEntityList);
                                                else
                                                    companionClickTrackings.put(tempCompanionCreativeId, companionClickTrackingEntityList);
                                            }

                                            if (isCompanionAdded) {
                                                break;
                                            }
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                }
                // As in the inline parser, i is increased only on the way out, so the wrapper ids
                // also end in "#0".
                i++;
                // only the first ad is processed
                break;
            }
        }
        return null;
    }

    /**
     * Appends each v2 tracker URL under creativeId + "$" + event, creating the list on first use.
     * Wrapper and inline calls with the same id therefore share one list, in call order.
     */
    private void addLinearV2Events(String creativeId, List<TrackingEntity> trackingEntities) {
        for (TrackingEntity trackingEntity : trackingEntities) {
            TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = linearTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                linearTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getValue());
        }
    }

    /**
     * Same grouping into the companion tracking map, called with size-based ids for every examined
     * companion.
     */
    private void addCompanionV2Events(String creativeId, List<TrackingEntity> trackingEntities) {
        for (TrackingEntity trackingEntity : trackingEntities) {
            TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = companionTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                companionTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getValue());
        }
    }

    /**
     * Same grouping into the non-linear tracking map; wrapper and inline ads-level trackers end up
     * in one list per event.
     */
    private void addNonLinearV2Events(String creativeId, List<TrackingEntity> trackingEntities) {
        for (TrackingEntity trackingEntity : trackingEntities) {
            TrackingEntity.Event event = trackingEntity.getEvent();
            String key = creativeId + "$" + event;
            List<String> urls = nonLinearTrackingUrls.get(key);
            if (urls == null) {
                urls = new ArrayList<>();
                nonLinearTrackingUrls.put(key, urls);
            }
            urls.add(trackingEntity.getValue());
        }
    }
}
