/*
 * Hands out one lazily created Observable that builds targeting data through TargetingInfoFactory,
 * subscribing and emitting on the io scheduler.
 */
package com.brirevo.core.api;

import android.content.Context;

import com.brirevo.core.device.TargetingInfoFactory;
import com.brirevo.core.json.entity.PublicUserInfo;
import com.brirevo.core.util.VMLog;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserInfoProvider {
    private Observable<PublicUserInfo> cachedInfo;

    public synchronized Observable<PublicUserInfo> getUserInfo(final Context context) {
        VMLog.d("getTargetingInfo()");

        // Only the Observable is cached, not its value. fromCallable reruns the factory for every
        // subscriber, always with the context captured by the first call. synchronized keeps two
        // threads from both creating it.
        if (cachedInfo == null) {
            cachedInfo = Observable.fromCallable(new Callable<PublicUserInfo>() {
                @Override
                public PublicUserInfo call() throws Exception {
                    return TargetingInfoFactory.buildTargetingInfo(context);
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
        }

        return cachedInfo;
    }
}
