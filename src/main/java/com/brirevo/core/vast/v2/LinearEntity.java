/*
 * Maps a Linear element into an optional skipoffset attribute, a duration, media files, tracking
 * events and click data. List getters return a new empty list for a missing list, so callers can
 * loop without null checks. Single children stay null when they are missing. getSkipOffset
 * converts the raw attribute text into seconds through DateHelper on every call.
 * InLineEntity.getAdFormat treats a result above 0 as a skippable linear ad.
 */
package com.brirevo.core.vast.v2;

import com.brirevo.core.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Linear")
public class LinearEntity {
	
	private static final String TAG = LinearEntity.class.getName();
	
	/**
	 * Stored as raw attribute text, and null when the attribute is missing.
	 */
	@Attribute(name="skipoffset", required=false)
	private String skipOffset;

	@Element(name="Duration", required=false)
	private DurationEntity duration;
	
	@ElementList(name="MediaFiles", entry="MediaFile", required=false)
	private List<MediaFileEntity> mediaFiles;
	
	@ElementList(name="TrackingEvents", entry="Tracking", required=false)
	private List<TrackingEntity> trackings;
	
	@Element(name="VideoClicks", required=false)
	private VideoClicksEntity videoClicks;
	
	/**
	 * @return the duration
	 */
	public DurationEntity getDuration() {
		return duration;
	}

	/**
	 * @return the mediaFiles
	 */
	public List<MediaFileEntity> getMediaFiles() {
		return mediaFiles != null ? mediaFiles : new ArrayList<MediaFileEntity>();
	}

	/**
	 * @return the trackings
	 */
	public List<TrackingEntity> getTrackings() {
		return trackings != null ? trackings : new ArrayList<TrackingEntity>();
	}

	/**
	 * @return the videoClicks
	 */
	public VideoClicksEntity getVideoClicks() {
		return videoClicks;
	}

	/**
	 * @return the skipOffset in seconds
	 */
	public int getSkipOffset() {
		// Converts the stored text on each call. The result decides between LINEAR_SKIPPABLE and
		// LINEAR in InLineEntity.getAdFormat.
		return DateHelper.toSeconds(this.skipOffset);
	}
}
