package com.brirevo.core.api;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * API for the ad server
 */
public interface AdService {

    /**
     * Fetches the given URL with the given User-Agent header.
     */
    @GET
    Observable<Response<ResponseBody>> fetchUrl(@Url String url, @Header("User-Agent") String userAgent);

    /**
     * Fetch vast
     *
     * @param dnt
     *      1 - "do not track", otherwise 0.
     */
    @GET("/vmvast.php")
    Observable<Response<ResponseBody>> fetchVast(
        @Query("pui") String pui,
        @Query("type") Integer type,
        @Query("ua") String ua,
        @Query("ip") String ip,
        @Query("aid") String aid,
        @Query("dnt") Integer dnt,
        @Query("rnd") String rnd,
        @Query("geo_lat") Float geoLat,
        @Query("geo_lon") Float geoLon,
        @Query("cntp") Integer cntp,
        @Query("crr") String crr,
        @Query("cats") String cats,
        @Query("app_name") String appName,
        @Query("app_bundle") String appBundle,
        @Query("app_store") String appStore,
        @Query("video_id") String videoId,
        @Query("video_title") String videoTitle,
        @Query("video_autoplay") Integer videoAutoplay,
        @Query("video_url") String videoUrl,
        @Query("video_dur") Integer videoDur,
        @Query("player_width") Integer playerWidth,
        @Query("player_height") Integer playerHeight,
        @Query("did") String did,
        @Query("protocol") String protocol,
        @Query("app_type") String appType,
        @Query("language") String language,
        @Header("User-Agent") String userAgent);
}
