package com.taobao.alijk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of items; subclasses write getView, usually through ViewHolder.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    private final List<T> mData;

    public AbsBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row and the views found in it, so a recycled row is not searched again.
     */
    public static class ViewHolder {

        private final View mConvertView;
        private final SparseArray<View> mViews = new SparseArray<View>();

        private ViewHolder(View convertView) {
            mConvertView = convertView;
            mConvertView.setTag(this);
        }

        /**
         * The holder of convertView, or, when there is none to recycle, of a new row inflated
         * from layoutId.
         */
        public static ViewHolder getInstance(Context context, View convertView, ViewGroup parent, int layoutId) {
            if (convertView == null) {
                return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
            }
            return (ViewHolder) convertView.getTag();
        }

        /**
         * The view with that id in the row.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = mConvertView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        /**
         * The row itself.
         */
        public View getView() {
            return mConvertView;
        }
    }
}
