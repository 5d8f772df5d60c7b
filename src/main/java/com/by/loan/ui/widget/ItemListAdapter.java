/*
 * Generic RecyclerView adapter that keeps its items in its own list and leaves view creation and
 * binding to subclasses. onCreateViewHolder and onBindViewHolder forward to createHolder and
 * bindItem, which call the abstract createItemView and bindItemView with the item looked up by
 * position. Every list change ends in notifyDataSetChanged, so the whole list rebinds rather than
 * animating single changes.
 */
package com.by.loan.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> implements AdapterView.OnItemClickListener {

    /**
     * Null until the first set or add call; getItemCount and getItem treat null as empty.
     */
    private List<T> items;

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Replaces the list with a fresh ArrayList; a null argument leaves it empty and still
     * refreshes.
     */
    public void setItems(T... ts) {
        items = new ArrayList<>();
        if (ts != null) {
            for (T t : ts) {
                items.add(t);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(Collection<T> collection) {
        items = new ArrayList<>();
        if (collection != null) {
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument changes nothing and sends no refresh.
     */
    public void addItems(T... ts) {
        if (ts != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (T t : ts) {
                items.add(t);
            }
            notifyDataSetChanged();
        }
    }

    public void addItems(Collection<T> collection) {
        if (collection != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void insertItems(int index, T... ts) {
        if (ts != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (T t : ts) {
                // The index advances after each insert so the items keep their argument order; an
                // index past the list size makes ArrayList throw.
                items.add(index, t);
                index++;
            }
            notifyDataSetChanged();
        }
    }

    public void insertItems(int index, Collection<T> collection) {
        if (collection != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(index, collection);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions throw from the list, except when no list exists yet.
        return items == null ? null : items.get(position);
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        // The adapter itself is passed to the holder as its click listener; onItemClick does
        // nothing unless a subclass overrides it.
        return new CommonViewHolder(itemView).setOnItemClickListener(this);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        bindItemView(holder, getItem(position), position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract void bindItemView(CommonViewHolder holder, T item, int position);
}
