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
	@GET("/")
	Observable<Response<ResponseBody>> requestAdTag(
			String publisherId,
			Integer type,
			String ua,
			String ip,
			String aid,
			Integer dnt,
			String did,
			Float lat,
			Float lon,
			Integer conn,
			String carrier,
			String domain,
			String bundle,
			String storeurl,
			String pubapp,
			String vid,
			String vtitle,
			Integer autoPlay,
			String deviceId,
			Integer duration,
			Integer playerWidth,
			Integer playerHeight,
			String dpidsha1,
			String adFormat,
			String cat,
			String language
			);

	@GET("/")
	Observable<Response<ResponseBody>> fetchUrl(@Url String url);
}
