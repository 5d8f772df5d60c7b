/*
 * Serves as a PagerAdapter base whose subclasses only build page views. It holds the item list,
 * can pad that list for wrap-around paging, and makes the pager rebuild every page after each data
 * change.
 */
package com.by.loan.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {
    /**
     * Counts how many upcoming getItemPosition calls still answer POSITION_NONE. With 3 pages at
     * notify time, the next 3 calls do.
     */
    private int forceRemoveCount = 0;
    boolean loop;

    public LoopPagerAdapter() {
        this(false);
    }

    public LoopPagerAdapter(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void notifyDataSetChanged() {
        forceRemoveCount = getCount();
        super.notifyDataSetChanged();
    }

    // After a data change, every current page is reported as removed so it gets recreated.
    @Override
    public int getItemPosition(Object object) {
        if (forceRemoveCount > 0) {
            forceRemoveCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    private List<T> data;

    public void setData(List<T> data) {
        this.data = data;
        // The passed list is changed in place, so it must support add. For example, [A, B, C]
        // becomes [C, A, B, C, A]. count is read before the first add, so get(count - 1) is still
        // C.
        if (loop && this.data != null) {
            int count = this.data.size();
            if (count > 1) {
                // wrap around: first item appended at the end, last item inserted at the start
                this.data.add(this.data.get(0));
                this.data.add(0, this.data.get(count - 1));
            }
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data == null ? null : data.get(position);
    }

    private int getRealCount() {
        if (data == null) return 0;
        int count = data.size();
        // Five entries give 3. Two are subtracted whenever there is more than one entry, whether
        // or not loop added them.
        return count > 1 ? count - 2 : count;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position);
        container.addView(view);
        return view;

    }

    public abstract View createView(ViewGroup container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
