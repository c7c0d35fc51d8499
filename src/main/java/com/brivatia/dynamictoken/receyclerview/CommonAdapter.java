/*
 * Generic RecyclerView adapter that inflates one layout for every row through ViewHolder.get and
 * hands binding to the abstract convert. onBindViewHolder records the position on the holder,
 * installs a row click listener that reports the item and position bound at that moment, and then
 * calls convert. The list lives in mDatas and is edited in place when it exists. setData changes
 * it without notifying, while setDataAndRefresh, remove and addDatas refresh the whole list.
 */
package com.brivatia.dynamictoken.receyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.dynamictoken.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected ViewGroup mRv;
    private OnItemClickListener<T> mOnItemClickListener;

    public CommonAdapter setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = ViewHolder.get(mContext, null, parent, mLayoutId, -1);
        // The first parent seen is kept and passed as the parent argument of later item clicks.
        if (mRv == null) {
            mRv = parent;
        }
        return viewHolder;
    }

    protected int getPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition();
    }

    protected ViewGroup getParent() {
        return mRv;
    }

    @Deprecated
    protected void setListener(ViewGroup parent, final ViewHolder holder, int viewType) {
        if (!isEnabled(viewType)) return;
        holder.getConvertView().setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                int position = getPosition(holder);
                mOnItemClickListener.onItemClick(parent, v, mDatas.get(position), position);
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.updatePosition(position);
        setListener(position, holder);
        convert(holder, mDatas.get(position));
    }

    private void setListener(final int position, final ViewHolder viewHolder) {
        // Rows whose view type isEnabled rejects get no click listener, and the default enables
        // all of them.
        if (!isEnabled(getItemViewType(position))) return;
        viewHolder.getConvertView().setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The click reports the position captured at bind time, and is skipped when the
                // list is null or empty.
                if (mDatas != null && mDatas.size() > 0) {
                    mOnItemClickListener.onItemClick(mRv, v, mDatas.get(position), position);
                }
            }
        });
    }


    protected boolean isEnabled(int viewType) {
        return true;
    }

    public abstract void convert(ViewHolder holder, T t);

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * 设置数据后刷新
     */
    public void setDataAndRefresh(List<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setData(List<T> data) {
        if (mDatas != null) {
            if (data != null) {
                // The incoming list is copied before clearing, so passing the adapter's own list
                // back in does not empty it.
                List<T> newData = new ArrayList<>(data);
                mDatas.clear();
                mDatas.addAll(newData);
            } else {
                mDatas.clear();
            }
        } else {
            // With no existing list, the caller's list is stored by reference, so later edits
            // through the adapter change that list too.
            mDatas = data;
        }
    }

    public void remove(int position) {
        // Out-of-range positions are ignored: with 3 items, both 3 and -1 return without a
        // refresh.
        if (mDatas == null || mDatas.size() <= position || position <= -1) {
            return;
        }
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 添加数据并刷新数据设配器
     *
     * @param datas：数据源
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            // Because of this copy, when mDatas was null the adapter owns a new list rather than
            // the caller's.
            List<T> data = new ArrayList<>();
            data.addAll(datas);
            if (mDatas != null) {
                mDatas.addAll(data);
            } else {
                mDatas = data;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     */
    public List<T> getDatas() {
        return mDatas;
    }

    public T getItem(int position) {
        // Returns null instead of throwing for an out-of-range position or a null list.
        if (mDatas == null || mDatas.size() <= position || position <= -1) {
            return null;
        }
        return mDatas.get(position);
    }
}
