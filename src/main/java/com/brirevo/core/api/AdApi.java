/*
 * Declares the two calls to the ad server: an ad tag request built from device, app and video
 * parameters, and a fetch of a full URL. Both return the raw Response in an Observable, so callers
 * can read the status code and body themselves.
 */
package com.brirevo.core.api;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Responsible for communication with the ad server.
 */
public interface AdApi {
	/**
	 * Arguments are passed by position from AdRepository.requestVastTag, so did receives the DPID
	 * SHA-1 and protocol receives the ad format.
	 */
	@GET("/")
	Observable<Response<ResponseBody>> requestAdTag(
			String pui,
			Integer type,
			String ua,
			String ip,
			String aid,
			Integer dnt,
			String rnd,
			Float geoLat,
			Float geoLon,
			Integer cntp,
			String crr,
			String cats,
			String appName,
			String appBundle,
			String appStore,
			String videoId,
			String videoTitle,
			Integer videoAutoplay,
			String videoUrl,
			Integer videoDur,
			Integer playerWidth,
			Integer playerHeight,
			String did,
			String protocol,
			String appType,
			String language
			);

	@GET("/")
	Observable<Response<ResponseBody>> fetchUrl(@Url String url);
}
