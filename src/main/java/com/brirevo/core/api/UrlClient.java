/*
 * Wraps a Retrofit AdService that uses the RxJava call adapter, so each fetchUrl returns an
 * Observable of the raw response. The stored user agent is handed to every call.
 */
package com.brirevo.core.api;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Fetches whole URLs, sending the given User-Agent header.
 */
public class UrlClient implements UrlApi {

	private final String userAgent;
	private final AdService adService;

	public UrlClient(String userAgent) {
		this.userAgent = userAgent;
		// every call passes a whole URL, so the base URL is never used
		adService = new Retrofit.Builder()
				.client(new OkHttpClient.Builder().build())
				.baseUrl("http://localhost/")
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build()
				.create(AdService.class);
	}

	@Override
	public Observable<Response<ResponseBody>> fetchUrl(@Url String url) {
		// Status isn't checked here. With a Response-typed Observable, Retrofit delivers non-2xx
		// answers as a Response rather than as an error.
		return adService.fetchUrl(url, userAgent);
	}
}
