/*
 * Click callback that passes the parent, the clicked view, the bound item of type T and its
 * position.
 */
package com.brivatia.dynamictoken.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T item, int position);

}
