/*
 * Opens a URL with an ACTION_VIEW intent. The new-task flag lets a non-Activity context start it,
 * and a failure such as no app to handle the link is logged, not thrown.
 */
package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebOperationUtils {

    /**
     * Opens url in the browser.
     */
    public static void redirectURL(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("WebOperationUtils", "redirectURL " + url + ": " + e.getMessage());
        }
    }
}
