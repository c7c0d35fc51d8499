/*
 * Small UI helpers: a fixed user-agent string and decoding of backslash-u escapes in text. The
 * other helpers open the market page, copy text to the clipboard or open the app's settings page,
 * each answering failure with a toast or a fallback screen.
 */
package com.brivatia.dynamictoken.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivatia.dynamictoken.R;

public class UIUtils {
    public static String getUserAgent() {
        return "PgyAuthenticator/1.4 (Android)";
    }

    /**
     * Decodes each backslash-u followed by four hex digits into one char and copies everything
     * else as is; null or empty input returns an empty string.
     */
    public static String convertUnicode(String unicodeStr) {
        if (TextUtils.isEmpty(unicodeStr)) {
            return "";
        } else {
            StringBuilder returnStr = new StringBuilder();

            int i = 0;
            int nextIndex;
            while ((nextIndex = unicodeStr.indexOf("\\u", i)) != -1) {
                returnStr.append(unicodeStr.substring(i, nextIndex));
                if (nextIndex + 5 < unicodeStr.length()) {
                    try {
                        returnStr.append((char) Integer.parseInt(unicodeStr.substring(nextIndex + 2, nextIndex + 6), 16));
                        i = nextIndex + 6;
                    } catch (NumberFormatException e) {
                        // not hex digits: keep the backslash-u as plain text
                        returnStr.append("\\u");
                        // Resuming right after the backslash-u lets the next pass copy those four
                        // characters as ordinary text.
                        i = nextIndex + 2;
                    }
                } else {
                    // incomplete escape at the end: keep it as plain text
                    i = nextIndex;
                    break;
                }
            }

            if (i < unicodeStr.length()) {
                returnStr.append(unicodeStr.substring(i));
            }

            return returnStr.toString();
        }
    }

    public static void OpenMarket(Activity activity, String pkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        } catch (Exception e) {
            // Reached when no installed app handles the market: link, which makes startActivity
            // throw.
            ToastUtils.showToastCenter(activity.getString(R.string.open_market_fail), activity);
        }

    }

    public static void CopyClip(String copyStr, Activity activity) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", copyStr);
            // A null clipboard service leaves the clipboard unchanged and shows no toast.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToastCenter(activity.getString(R.string.CopySuccess), activity);
            }
        } catch (Exception e) {
            ToastUtils.showToastCenter(activity.getString(R.string.CopyFail), activity);
        }

    }

    public static void toApplicationDetail(Activity activity) {
        try {
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Falls back to the list of all applications when the details screen cannot be opened.
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            activity.startActivity(intent);
        }

    }
}
