/*
 * Presents a dimmed full-screen drop-down with two three-column grids of LoanApply options, a sort
 * group and an apply group, each tracking one selected position. setData fills the titles and
 * grids, updateVisibility shows the apply group only for a logged-in user, and showBelow anchors
 * the popup under a view. Confirming passes the item at each grid's selected position to the
 * FilterConfirmListener and dismisses. Reset returns both selections to the first item, and a tap
 * anywhere else on the root view dismisses.
 */
package com.by.loan.ui.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.by.loan.R;
import com.by.loan.pojo.LoanApply;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.GridSpacingDecoration;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.UiUtils;

import java.util.List;

public class FilterPopup {

    private PopupWindow popup;
    private int padding;

    private TextView sortTitle;
    private TextView applyTitle;
    private RecyclerView sortList;
    private RecyclerView applyList;

    private FilterAdapter sortAdapter;
    private FilterAdapter applyAdapter;

    public FilterPopup(Context context) {
        View rootView = View.inflate(context, R.layout.filter_popup_window, null);
        // The root view shares the click listener, so taps on the dimmed area outside the buttons
        // reach the default branch and dismiss the popup.
        rootView.setOnClickListener(clickListener);
        sortList = UiUtils.findView(rootView, R.id.recycler_view);
        sortTitle = UiUtils.findView(rootView, R.id.sort_title);
        applyTitle = UiUtils.findView(rootView, R.id.apply_title);
        applyList = UiUtils.findView(rootView, R.id.recycler_view2);

        UiUtils.findView(rootView, R.id.btn_ok).setOnClickListener(clickListener);
        UiUtils.findView(rootView, R.id.btn_reset).setOnClickListener(clickListener);
        // Both values are converted once here. space is the gap between grid cells, and padding is
        // read by FilterAdapter as each item's top and bottom padding.
        int space = CommonUtil.dp2px(context, 11);
        padding = CommonUtil.dp2px(context, 9);
        sortList.setLayoutManager(new GridLayoutManager(context, 3));
        applyList.setLayoutManager(new GridLayoutManager(context, 3));
        sortList.addItemDecoration(new GridSpacingDecoration(3, space, false));
        applyList.addItemDecoration(new GridSpacingDecoration(3, space, false));

        sortAdapter = new FilterAdapter();
        sortList.setAdapter(sortAdapter);
        applyAdapter = new FilterAdapter();
        applyList.setAdapter(applyAdapter);

        popup = new PopupWindow(rootView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // A half-transparent black backdrop dims the screen behind the grids.
        popup.setBackgroundDrawable(new ColorDrawable(0x7F000000));
    }

    public void updateVisibility() {
        if (CommonUtil.isLoggedIn()) {
            applyTitle.setVisibility(View.VISIBLE);
            applyList.setVisibility(View.VISIBLE);
        } else {
            // A logged-out user cannot see the apply group, so its selection goes back to the
            // first position, which btn_ok then reports for it.
            applyAdapter.selected = 0;
            applyTitle.setVisibility(View.GONE);
            applyList.setVisibility(View.GONE);
        }
    }

    public void setData(String sortTitleString, List<LoanApply> sortData, String applyTitleString, List<LoanApply> applyData) {
        applyTitle.setText(applyTitleString);
        sortTitle.setText(sortTitleString);
        // Replaces both item lists without touching either adapter's selected position.
        sortAdapter.setItems(sortData);
        applyAdapter.setItems(applyData);
    }

    public void showBelow(View parent) {
        // From API 24 the popup height is set to the space between the anchor's visible bottom
        // edge and the screen bottom. For example, a 1920 px tall display with the anchor ending
        // at 300 px gives 1620 px. Older versions keep the MATCH_PARENT height set in the
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popup.setHeight(h);
        }
        popup.showAsDropDown(parent);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    if (listener != null) {
                        // Each adapter's selected position is read at click time, so the reported
                        // items reflect the latest taps or reset.
                        listener.onConfirm(sortAdapter.getItem(sortAdapter.selected),
                                applyAdapter.getItem(applyAdapter.selected));
                    }
                    dismiss();
                    break;
                case R.id.btn_reset:
                    // Reset redraws both grids but leaves the popup open and does not notify the
                    // listener.
                    sortAdapter.selected = 0;
                    sortAdapter.notifyDataSetChanged();
                    applyAdapter.selected = 0;
                    applyAdapter.notifyDataSetChanged();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    };

    private FilterConfirmListener listener;

    public void setListener(FilterConfirmListener listener) {
        this.listener = listener;
    }

    public interface FilterConfirmListener {
        void onConfirm(LoanApply sortItem, LoanApply typeItem);
    }

    /**
     * Grid adapter that renders each LoanApply as a centered text cell and keeps one selected
     * position, highlighting it in blue and the rest in grey.
     */
    private class FilterAdapter extends ItemListAdapter<LoanApply> {

        /**
         * Starts at 0, so the first item is highlighted until another is tapped. The outer class
         * reads and writes this field directly.
         */
        private int selected;

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setTextSize(13);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding, 0, padding);
            text.setBackgroundResource(R.drawable.filter_btn);
            return text;
        }

        @Override
        public void bindItemView(CommonViewHolder holder, LoanApply item, int position) {
            TextView text = (TextView) holder.itemView;
            text.setText(item.getText());
            // Both the selected state used by the filter_btn drawable and the text color are set
            // on every bind, because a rebound view may still carry the other state.
            if (position == selected) {
                text.setSelected(true);
                text.setTextColor(0xFF4077ED);
            } else {
                text.setSelected(false);
                text.setTextColor(0xFF676A88);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Redrawing the whole grid moves the highlight from the old cell to the new one.
            selected = position;
            notifyDataSetChanged();
        }
    }
}
