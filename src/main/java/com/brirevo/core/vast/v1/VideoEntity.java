/*
 * Maps a Video element of the older template into an optional skipoffset attribute, a duration, a
 * MediaFiles list, click data and an ad id. The list getter replaces a missing list with a new
 * empty one. Single children stay null when they are missing.
 */
package com.brirevo.core.vast.v1;

import com.brirevo.core.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Video")
public class VideoEntity {
	
	private static final String TAG = VideoEntity.class.getName();
	
	public static final String AD_TYPE_VIDEO = "VIDEO";
	
	/**
	 * Stored as the raw attribute text, and null when the attribute is missing. getSkipOffset
	 * converts it.
	 */
	@Attribute(name="skipoffset", required=false)
	private String skipOffset;

	@Element(name="Duration", required=false)
	private DurationEntity duration;
	
	@ElementList(name="MediaFiles", entry="MediaFile", required=false)
	private List<MediaFileEntity> mediaFiles;
	
	@Element(name="VideoClicks", required=false)
	private VideoClicksEntity videoClicks;
	
	@Element(name="AdID", required=false)
	private AdIDEntity adID;
	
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
	 * @return the videoClicks
	 */
	public VideoClicksEntity getVideoClicks() {
		return videoClicks;
	}

	/**
	 * @return the adID
	 */
	public AdIDEntity getAdID() {
		return adID;
	}

	/**
	 * @return the skipOffset in seconds
	 */
	public int getSkipOffset() {
		// The conversion runs on every call. A missing attribute passes null to
		// DateHelper.toSeconds.
		return DateHelper.toSeconds(this.skipOffset);
	}
}
