/*
 * Base ListView adapter that keeps its items in a list and reuses row views through a holder
 * stored as the view's default tag. Subclasses supply the row layout, build a holder once per
 * newly inflated row and fill it on every getView call. updateDatas swaps the data and tells the
 * list to redraw.
 */
package com.obbefen.mv510.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbefen.mv510.R;
import com.obbefen.mv510.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLVAdapter<D, H> extends BaseAdapter {
    private List<D> mItems = new ArrayList<>();

    public AbstractLVAdapter() {
    }

    public AbstractLVAdapter(List<D> pItems) {
        mItems = pItems;
    }

    public List<D> getDatas() {
        return mItems;
    }

    /**
     * Null or empty input clears the list and notifies only if something was actually removed.
     * Otherwise the new items are appended when the list is empty, or copied into a fresh list
     * when it is not, so in both cases the adapter ends up holding only the new items.
     */
    public void updateDatas(List<D> pNewItems) {
        if (pNewItems == null || pNewItems.isEmpty()) {
            if (!mItems.isEmpty()) {
                mItems.clear();
                notifyDataSetChanged();
            }
            return;
        }

        // 若{@code pNewItems}是由2个数组拼接而成，那么该效果有些偏差
        if (mItems.isEmpty()) {
            mItems.addAll(pNewItems);
            notifyDataSetChanged();
        } else {
            mItems = new ArrayList<>(pNewItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public D getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View pRawView, ViewGroup parent) {
        H holder;
        // A row is inflated and given a holder only when the list passes no recycled view; a
        // recycled view already carries its holder in the default tag.
        if (pRawView == null) {
            pRawView = UIUtils.inflate(getLayoutResId(), parent, false);

            holder = bindViewHolder(pRawView, position);
            pRawView.setTag(holder);
        } else {
            //noinspection unchecked
            holder = (H) pRawView.getTag();
        }

        D data = mItems.get(position);
        // The item is also stored under a keyed tag, separate from the holder tag, so code that
        // has only the row view can still reach its data.
        pRawView.setTag(R.id.listview_item_id, data);
        setView(data, holder, position);

        return pRawView;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    @NonNull
    public abstract H bindViewHolder(View pRawView, int position);

    public abstract void setView(D item, H pViewHolder, int position);
}
