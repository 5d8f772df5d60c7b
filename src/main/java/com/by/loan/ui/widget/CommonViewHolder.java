/*
 * Gives a RecyclerView row holder that looks up child views by id with a cache, and turns clicks
 * and long clicks on the whole row into AdapterView-style callbacks that carry the row's adapter
 * position.
 */
package com.by.loan.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to a weak reference to the found view. An entry whose referent was cleared,
     * or was null, is looked up again on the next call.
     */
    private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findView(int viewId) {
        WeakReference<View> reference = viewCache.get(viewId);
        View view = reference == null ? null : reference.get();
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, new WeakReference<View>(view));
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    public CommonViewHolder setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent argument is always null, and the id argument is the clicked view's
                // id. The position may be NO_POSITION (-1) when the holder has no current adapter
                // position.
                listener.onItemClick(null, v, getAdapterPosition(), v.getId());
            }
        });
        return this;
    }

    public CommonViewHolder setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(null, v, getAdapterPosition(), v.getId());
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        return this;
    }

    public TextView getTextView(int viewId) {
        return findView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return findView(viewId);
    }

    public Button getButton(int viewId) {
        return findView(viewId);
    }
}
