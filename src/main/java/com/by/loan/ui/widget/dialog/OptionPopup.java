/*
 * Shows a dimmed full-screen drop-down holding a ListView of text options, with one index marked
 * as selected. Callers supply items as strings, as TextItem values or as a list, and register an
 * item click listener on the ListView. They must also set the selected index themselves, since a
 * tap does not change it. Any touch on the list schedules a delayed dismiss, while the touch
 * itself still goes on to the list.
 */
package com.by.loan.ui.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.by.loan.R;
import com.by.loan.pojo.TextItem;
import com.by.loan.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionPopup {

    private PopupWindow popup;
    private ListView listView;
    private OptionAdapter adapter;

    /**
     * Defaults to 0, so the first row is marked until setSelectedIndex is called.
     */
    private int selectedIndex;

    public OptionPopup(Context context) {
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.default_line)));
        listView.setDividerHeight(CommonUtil.dp2px(context, 0.8f));
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200L);   // 200ms 延迟再消失
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // reports item clicks. Each event of a gesture posts its own delayed dismiss.
                return false;
            }
        });

        // Set before any row is created, because getView applies padding only when it builds a new
        // TextView.
        adapter.padding = CommonUtil.dp2px(context, 15f);

        popup = new PopupWindow(listView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x7F000000));
    }

    public void setItems(final String... items) {
        List<TextItem> dataSet = new ArrayList<>();
        for (final String item : items) {
            // Each string is wrapped in an anonymous TextItem whose getText returns it unchanged.
            dataSet.add(new TextItem() {

                private String text = item;

                @Override
                public String getText() {
                    return text;
                }
            });
        }
        setItems(dataSet);
    }

    public void setItems(TextItem... items) {
        adapter.options = Arrays.asList(items);
    }

    public void setItems(List<? extends TextItem> items) {
        adapter.options = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void showBelow(View parent) {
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

    /**
     * Redraws the rows so the check mark and blue text move to the new index. An index outside the
     * list marks no row.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class OptionAdapter extends BaseAdapter {

        List<? extends TextItem> options;
        int padding;

        @Override
        public Object getItem(int position) {
            // Returns the option's text rather than the TextItem, so parent.getItemAtPosition in a
            // click listener yields a String.
            return getTextAt(position);
        }

        @Override
        public int getCount() {
            // A null options list, as before any setItems call, shows zero rows.
            return options == null ? 0 : options.size();
        }

        public String getTextAt(int position) {
            return options.get(position).getText();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click listeners should rely on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            // New rows get their padding and white background once. Recycled rows keep them, and
            // only their color, icon and text are reset below.
            if (convertView == null) {
                item = new TextView(parent.getContext());
                item.setPadding(padding, padding, padding, padding);
                item.setBackgroundColor(0xFFFFFFFF);
            } else {
                item = (TextView) convertView;
            }

            int resId;
            if (selectedIndex == position) {
                item.setTextColor(0xFF4077ED);
                resId = R.drawable.ic_selected;
            } else {
                item.setTextColor(0xFF676A88);
                // A resource id of 0 removes any check mark left on a recycled row.
                resId = 0;
            }

            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            item.setText(getTextAt(position));

            return item;
        }
    }
}
