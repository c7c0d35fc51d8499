package com.brivatia.dynamictoken.utils;

/**
 * An object that a web page's JavaScript may call, as WebViewUtils.loadSetting exposes it.
 */
public class BaseWebViewCallBack {
}
