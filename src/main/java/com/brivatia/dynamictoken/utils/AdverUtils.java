package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.dynamictoken.bean.AdverInfo;
import com.brivatia.dynamictoken.rxjava.Subscribe;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdverUtils {
    private static final String ADVER_INFO = "ADVER_INFO";

    /**
     * Reads the server's advert JSON; with isSave it is also stored for the next splash.
     */
    public static Flowable<AdverInfo> parseAdverInfo(String result, Context context, boolean isSave) {
        // Parsing runs only when the Flowable is subscribed; a Gson syntax error or the exception
        // below reaches the subscriber as onError.
        return Flowable.fromCallable(() -> {
            AdverInfo adverInfo = new Gson().fromJson(result, AdverInfo.class);
            // fromCallable may not emit null, so a missing advert is turned into an error with the
            // raw text in its message.
            if (adverInfo == null) {
                throw new IllegalArgumentException("no advert in: " + result);
            }
            // Only a successful parse is stored, so a bad answer leaves the earlier advert in
            // place.
            if (isSave) {
                SPUtils.putObject(ADVER_INFO, adverInfo, context);
            }
            return adverInfo;
        });
    }

    /**
     * Fetches the current advert in the background and stores it for the next splash.
     */
    public static void getAdverInfo(Context context) {
        // Saving happens inside parseAdverInfo; the callback here only logs.
        Subscribe.On(HttpRequest.getBannerInfo().flatMap(result -> parseAdverInfo(result, context, true)),
                adverInfo -> LogUtil.i("DynamicToken", "advert stored: " + adverInfo.getPicUrl()));
    }

    /**
     * @param expireData "yyyy-MM-dd HH:mm:ss"
     * @return true when that time has passed, or it is missing or unreadable.
     */
    public static boolean exceedExpireDate(String expireData) {
        if (TextUtils.isEmpty(expireData)) {
            return true;
        }
        try {
            // Locale.US makes parsing independent of the device language; the time zone is still
            // the device's own, so "2030-01-01 00:00:00" means local midnight.
            long expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expireData).getTime();
            // A time equal to now already counts as expired.
            return expire <= System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }
}
