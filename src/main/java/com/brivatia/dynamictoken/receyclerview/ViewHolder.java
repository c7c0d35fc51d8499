package com.brivatia.dynamictoken.receyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of CommonAdapter.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(View itemView, int position) {
        super(itemView);
        mConvertView = itemView;
        mPosition = position;
    }

    /**
     * Holds convertView, or a new view inflated from layoutId for parent when it is null.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // attachToRoot is false, so the row is not added to parent here, but parent still supplies
        // the layout params.
        View itemView = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Creates a new holder on every call, even when convertView is reused.
        return new ViewHolder(itemView, position);
    }

    public void updatePosition(int position) {
        mPosition = position;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
