/*
 * Holds objects under string keys in a HashMap that is created only on the first put. Lookups
 * before any put return null without allocating the map, and put returns the value it replaced.
 */
package com.brivatia.dynamictoken.base;

import java.util.HashMap;

public class ObjectMap {
    private HashMap<String, Object> mMap;

    public Object put(String key, Object value) {
        if (mMap == null) {
            mMap = new HashMap<String, Object>();
        }
        return mMap.put(key, value);
    }

    public Object get(String key) {
        if (mMap != null) {
            return mMap.remove(key);
        }
        return null;
    }

    public Object remove(String key) {
        if (mMap != null) {
            return mMap.remove(key);
        }
        return null;
    }

    public Object getAndRemove(String key) {
        return remove(key);
    }
}
