/*
 * Base RecyclerView adapter whose item list is owned by an AsyncListDiffer. submitList hands a new
 * list to the differ, which works out the changes off the main thread and reports them through the
 * ListUpdateCallback methods at the end; those forward them as notifyItem calls. Subclasses give
 * the layout, build holders from inflated views and bind items, while the base looks up each item
 * by position before calling them. With the nested ItemCallback, changed items arrive as payloads
 * carrying the new item, and the payload overload binds that item directly.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.recyclerview.extensions.AsyncListDiffer;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public abstract class AbstractRVAdapter<D, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ListUpdateCallback {
    @LayoutRes
    public abstract int getLayoutResourceId();

    @NonNull
    public abstract VH _onCreateViewHolder(@NonNull View itemView, int viewType);

    public abstract void _onBindViewHolder(@NonNull VH holder, @NonNull D item, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = UIUtils.inflate(getLayoutResourceId(), parent, false);
        return _onCreateViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        D data = getItem(position);

        _onBindViewHolder(holder, data, position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise the last, newest payload is taken
        // as the new item.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // 有修改的情况
        @SuppressWarnings("unchecked")
        D data = (D) payloads.get(payloads.size() - 1);

        _onBindViewHolder(holder, data, position);
    }

    /**
     * areContentsTheSame is false unless a subclass overrides it, so every pair matched by
     * areItemsTheSame counts as changed and gets the new item as its payload. For example, an item
     * that stays at position 3 is rebound in place through the payload overload.
     */
    public static abstract class ItemCallback<D> extends DiffUtil.ItemCallback<D> {
        @Override
        public boolean areContentsTheSame(@NonNull D oldItem, @NonNull D newItem) {
            return false;
        }

        @Override
        public Object getChangePayload(@NonNull D oldItem, @NonNull D newItem) {
            // 将新对象作为局部更新的payload返回
            return newItem;
        }
    }

    @NonNull
    private final AsyncListDiffer<D> mHelper;

    public AbstractRVAdapter(@NonNull DiffUtil.ItemCallback<D> diffCallback) {
        // The differ is given this adapter as its update callback, so its results come back
        // through onInserted, onRemoved, onMoved and onChanged.
        mHelper = new AsyncListDiffer<>(this, new AsyncDifferConfig.Builder<>(diffCallback).build());
    }

    public AbstractRVAdapter(@NonNull AsyncDifferConfig<D> config) {
        mHelper = new AsyncListDiffer<>(this, config);
    }

    public void submitList(List<D> items) {
        mHelper.submitList(items);
    }

    public List<D> getItems() {
        return mHelper.getCurrentList();
    }

    @Override
    public int getItemCount() {
        return mHelper.getCurrentList().size();
    }

    /**
     * Returns null for a negative index or for one at or past the current size, e.g. index 5 in a
     * 5-item list.
     */
    public D getItem(int index) {
        if (index < 0) {
            return null;
        }

        List<D> currentList = mHelper.getCurrentList();
        if (currentList.size() <= index) {
            return null;
        }
        return currentList.get(index);
    }

    @Override
    public void onInserted(int position, int count) {
        notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        notifyItemRangeChanged(position, count, payload);
    }
}
