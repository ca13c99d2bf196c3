package net.landelio.chinajoy.util;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * List adapter over a list of items with one row layout. Subclasses only bind an item to its row
 * in convert(); rows are inflated once and reused through their ViewHolder.
 */
public abstract class MyAdapter<T> extends BaseAdapter {

    private Context mContext;
    private int mLayoutId;
    private List<T> mDatas;

    /**
     * The list is kept, not copied, so changes the caller makes show after notifyDataSetChanged().
     */
    public MyAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(mContext, parent, mLayoutId);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return holder.mConvertView;
    }

    /**
     * 把第position项数据绑定到该行
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    /**
     * One row: inflated once, tagged on its root view, with its child views cached by id.
     */
    public static class ViewHolder {

        private final Context mContext;
        private final View mConvertView;
        private final SparseArray<View> mViews = new SparseArray<>();

        private ViewHolder(Context context, ViewGroup parent, int layoutId) {
            mContext = context;
            mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            mConvertView.setTag(this);
        }

        public View getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public void setText(int viewId, String text) {
            ((TextView) getView(viewId)).setText(text);
        }

        /**
         * color is a colour string such as "#031272".
         */
        public void setTextColor(int viewId, String color) {
            ((TextView) getView(viewId)).setTextColor(Color.parseColor(color));
        }

        /**
         * Loads the image at url into the ImageView.
         */
        public void setImage(int viewId, String url) {
            Glide.with(mContext).load(url).into((ImageView) getView(viewId));
        }

        /**
         * Shows a drawable or mipmap of this app in the ImageView.
         */
        public void setImageByIdInthis(int viewId, int resId) {
            ((ImageView) getView(viewId)).setImageResource(resId);
        }
    }
}
