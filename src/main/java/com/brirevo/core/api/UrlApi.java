/*
 * Declares a single GET whose full target comes from the url argument and returns the raw response
 * in an Observable.
 */
package com.brirevo.core.api;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Fetches the response of a given url.
 */
public interface UrlApi {
	@GET
	Observable<Response<ResponseBody>> fetchUrl(@Url String url);
}
