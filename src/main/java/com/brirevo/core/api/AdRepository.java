/*
 * Builds ad network requests as RxJava observables that run and deliver on the io scheduler.
 * requestVastTag first loads the public user info, then sends one ad tag request and maps the
 * response to its body text. fetchCallbackBody does the same for the callback URL in a bundle, and
 * trackHit fires a request and only logs its outcome. Callers must move results to the main thread
 * themselves.
 */
package com.brirevo.core.api;

import android.content.Context;
import android.os.Bundle;

import com.brirevo.core.json.BooleanTypeAdapter;
import com.brirevo.core.json.DateTypeAdapter;
import com.brirevo.core.json.entity.PublicUserInfo;
import com.brirevo.core.json.entity.enums.PublicUserInfoFloat;
import com.brirevo.core.json.entity.enums.PublicUserInfoInteger;
import com.brirevo.core.json.entity.enums.PublicUserInfoString;
import com.brirevo.core.util.BrirevoSettingsHelper;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.VMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Responsible for communication with the ad network.
 */
public class AdRepository {

	private static final String TAG = AdRepository.class.getName();

	private final Context context;
	private final CryptoHelper cryptoHelper;
	private final Gson gson;
	private final AdApi adRequestClient;
	private final UrlApi urlApi;
	private final UserInfoProvider userInfoProvider;

	/**
	 * Constructs new AdRepository instance.
	 *
	 * @param context           Application context.
	 * @param preferencesHelper Settings helper passed to the ad request client.
	 * @param userAgent         User agent passed to the request clients.
	 */
	public AdRepository(Context context, BrirevoSettingsHelper preferencesHelper, String userAgent) {
		this.context = context;

		// Built with the static keyVariant, the same value CryptoHelper.decrypt uses to pick its
		// IV, so key and IV come from one variant.
		cryptoHelper = new CryptoHelper(CryptoHelper.keyVariant);

		gson = new GsonBuilder()
				.registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
				.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
				.registerTypeAdapter(Date.class, new DateTypeAdapter())
				.create();

		userInfoProvider = new UserInfoProvider();
		// The ad request client serves ad tags, callback URLs and tracking hits; the plain URL
		// client serves only fetchUrlResponse. Both send the same user agent.
		adRequestClient = new AdRequestClient(context, preferencesHelper, userAgent);
		urlApi = new UrlClient(userAgent);
	}

	public Observable<String> fetchCallbackBody(Bundle extras) {
		String callbackUrl = null;
		// A null bundle or missing key leaves the URL null, and it is passed on as is.
		if (extras != null) {
			callbackUrl = extras.getString("KEY_CALLBACK_URL");
		}

		return requestAdResponse(callbackUrl)
				.map(new Func1<Response<ResponseBody>, String>() {
					@Override
					public String call(Response<ResponseBody> response) {
						// Retrofit returns a null body for non-success responses, so an error
						// status becomes a null string rather than an error event, and the VAST
						// parser then receives null.
						if (response == null || response.body() == null) {
							return null;
						}
						try {
							// Reading the body as a string consumes and closes it, so it can be
							// read only once.
							return response.body().string();
						} catch (IOException e) {
							VMLog.e(e.getMessage(), e);
						}
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	public Observable<String> requestVastTag(final String publisherId, final String packageName, final Bundle extras) {
		// The user info lookup runs first; its result supplies every device and app field for the
		// single ad tag request that follows.
		return userInfoProvider.getUserInfo(context).flatMap(new Func1<PublicUserInfo, Observable<Response<ResponseBody>>>() {
			@Override
			public Observable<Response<ResponseBody>> call(final PublicUserInfo publicUserInfo) {
				String deviceUa = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_UA);
				String deviceIp = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_IP);
				String deviceIfa = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_IFA);
				Integer deviceDnt = publicUserInfo.getIntegerInfo(PublicUserInfoInteger.DEVICE_DNT);
				String randomString = publicUserInfo.getStringInfo(PublicUserInfoString.RANDOM_STRING);
				Float geoLat = publicUserInfo.getFloatInfo(PublicUserInfoFloat.GEO_LAT);
				Float geoLon = publicUserInfo.getFloatInfo(PublicUserInfoFloat.GEO_LON);
				Integer deviceConnection = publicUserInfo.getIntegerInfo(PublicUserInfoInteger.DEVICE_CONNECTION_TYPE);
				String deviceCarrier = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_CARRIER);
				// appDomain is always null and fills the cats slot of requestAdTag.
				String appDomain = null;
				String appName = publicUserInfo.getStringInfo(PublicUserInfoString.APP_NAME);
				String appBundle = publicUserInfo.getStringInfo(PublicUserInfoString.APP_PACKAGE);
				String appStoreUrl = publicUserInfo.getStringInfo(PublicUserInfoString.APP_STORE);
				String appType = publicUserInfo.getStringInfo(PublicUserInfoString.APP_TYPE);
				String deviceLanguage = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_LANGUAGE);

				String vid = null;
				String vtitle = null;
				Integer autoPlay = null;
				String videoUrl = null;
				Integer videoDuration = null;
				Integer playerResWidth = null;
				Integer playerResHeight = null;
				// Keys are read only when present, so an absent key is sent as null rather than
				// the Bundle default: AUTO_PLAY true becomes 1, false becomes 0, and absent
				// becomes null.
				if (extras != null) {
					vid = extras.containsKey("VIDEO_ID") ? extras.getString("VIDEO_ID") : null;
					vtitle = extras.containsKey("VIDEO_TITLE") ? extras.getString("VIDEO_TITLE") : null;
					autoPlay = extras.containsKey("AUTO_PLAY") ? (extras.getBoolean("AUTO_PLAY") ? 1 : 0) : null;
					// videoUrl reads the same VIDEO_ID key as vid, so both carry the same value.
					videoUrl = extras.containsKey("VIDEO_ID") ? extras.getString("VIDEO_ID") : null;
					videoDuration = extras.containsKey("KEY_VIDEO_DURATION") ? extras.getInt("KEY_VIDEO_DURATION") : null;
					playerResWidth = extras.containsKey("KEY_PLAYER_WIDTH") ? extras.getInt("KEY_PLAYER_WIDTH") : null;
					playerResHeight = extras.containsKey("KEY_PLAYER_HEIGHT") ? extras.getInt("KEY_PLAYER_HEIGHT") : null;
				}

				String dpidsha1 = publicUserInfo.getStringInfo(PublicUserInfoString.DEVICE_DPIDSHA1);
				String adFormat = publicUserInfo.getStringInfo(PublicUserInfoString.AD_FORMAT);

				// The type argument is always 1.
				return adRequestClient.requestAdTag(publisherId, 1, deviceUa, deviceIp, deviceIfa/*aid*/, deviceDnt, randomString, geoLat, geoLon, deviceConnection,
						deviceCarrier, appDomain, appName, appBundle, appStoreUrl, vid, vtitle, autoPlay, videoUrl,
						videoDuration, playerResWidth, playerResHeight, dpidsha1, adFormat, appType, deviceLanguage);
			}
		})
		.map(new Func1<Response<ResponseBody>, String>() {
			@Override
			public String call(Response<ResponseBody> response) {
				if (response == null || response.body() == null) {
					return null;
				}
				try {
					return response.body().string();
				} catch (IOException e) {
					VMLog.e(e.getMessage(), e);
				}
				return null;
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(Schedulers.io());
	}

	/**
	 * Goes through the plain URL client instead of the ad request client.
	 */
	public Observable<Response<ResponseBody>> fetchUrlResponse(final String url) {
		return urlApi.fetchUrl(url)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	public Observable<Response<ResponseBody>> requestAdResponse(String url) {
		return adRequestClient.fetchUrl(url)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
	}

	/**
	 * Fire-and-forget tracking that never throws to the caller: a null URL raises
	 * IllegalArgumentException, and the outer catch only logs it, as it does any error raised
	 * while subscribing.
	 */
	public void trackHit(final Context context, final String tag, final String url) {
		try {
			if (url == null) {
				throw new IllegalArgumentException("Url must not be null.");
			}

			final long trackHitTime = System.currentTimeMillis();

			requestAdResponse(url).subscribe(new Subscriber<Response<ResponseBody>>() {
				@Override
				public void onCompleted() {
					// nothing to do
				}

				@Override
				public void onError(Throwable e) {
					FileLogger.appendLog(context, "hit[end " + tag + "]: " + url + ", rx.onError! " + e.getMessage());
					VMLog.e(e.getMessage(), e);
				}

				@Override
				public void onNext(Response<ResponseBody> bodyResponse) {
					// Elapsed time runs from just before the request is subscribed to the first
					// response: started at 10,000 ms and answered at 10,250 ms, it logs time =
					// 250. Error statuses are logged here as well, because they arrive as
					// responses.
					long waitTime = System.currentTimeMillis() - trackHitTime;
					FileLogger.appendLog(context, "hit[end " + tag + "]: " + url + ", time = " + waitTime + ", status = " + bodyResponse.code());
					unsubscribe();
				}
			});
		} catch (Exception e) {
			FileLogger.appendLog(context, "hit[end " + tag + "]: " + "error! " + e.getMessage());
		}
	}
}
