/*
 * Wraps a plain Dialog around a LoopView wheel and keeps the current index and item in two fields.
 * Those fields are updated by the wheel's own listener and by the setters, and only the OK button
 * reports them to the listener set through setOnSelectListener. setItems resets the wheel and the
 * selection to position 0, and setSelectedPosition or selectByText can then move it. OK, cancel
 * and the empty area all call hide rather than dismiss, so the same instance can be shown again
 * with its items and position intact.
 */
package com.by.loan.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.ui.widget.loop.LoopItem;
import com.by.loan.ui.widget.loop.LoopView;
import com.by.loan.ui.widget.loop.OnLoopSelectListener;

import java.util.LinkedList;
import java.util.List;

public class SinglePickerDialog {

    private Dialog dialog;
    private LoopView pickerView;

    private OnLoopSelectListener selectListener;
    private int selectedIndex;
    private LoopItem selectedItem;

    public SinglePickerDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog_TransparentNoTitle);
        dialog.setContentView(R.layout.single_picker_dialog);
        // Both dimensions are set to MATCH_PARENT on the window attributes so the layout,
        // including its empty tap area, fills the screen.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        pickerView = ButterKnife.findById(dialog, R.id.picker_view);
        pickerView.init();
        // Tracks each scroll so OK can report the latest pair without asking the wheel again.
        pickerView.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelect(int index, LoopItem item) {
                selectedIndex = index;
                selectedItem = item;
            }
        });

        ButterKnife.findById(dialog, R.id.btn_cancel).setOnClickListener(clickListener);
        ButterKnife.findById(dialog, R.id.btn_ok).setOnClickListener(clickListener);
        ButterKnife.findById(dialog, R.id.empty).setOnClickListener(clickListener);
    }

    public void setOnSelectListener(OnLoopSelectListener listener) {
        this.selectListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void hide() {
        dialog.hide();
    }

    /**
     * The list must be non-empty, because items.get(0) throws on an empty one; every call restarts
     * at the first item.
     */
    public <T extends LoopItem> void setItems(List<T> items) {
        pickerView.setItems(items);
        pickerView.setInitPosition(0);
        pickerView.setCurrentPosition(0);
        selectedIndex = 0;
        selectedItem = items.get(0);
    }

    /**
     * Copies the varargs into a list and reuses the list overload, so the same reset to index 0
     * applies.
     */
    public <T extends LoopItem> void setItems(T... items) {
        List<T> list = new LinkedList<>();
        for (T i : items) {
            list.add(i);
        }
        setItems(list);
    }

    /**
     * Each string becomes an anonymous LoopItem without children; for example, setTexts("A", "B")
     * gives two items with "A" at index 0 selected.
     */
    public void setTexts(String... texts) {
        List<LoopItem> items = new LinkedList<>();
        for (final String s : texts) {
            items.add(new LoopItem() {
                private String text = s;

                public String getText() {
                    return text;
                }

                public List<? extends LoopItem> getChild() {
                    return null;
                }
            });
        }
        setItems(items);
    }

    public void setSelectedPosition(int index) {
        pickerView.setCurrentPosition(index);
        selectedIndex = index;
        // The item is read back from the wheel after it moves, so it matches what the wheel
        // displays at that index.
        selectedItem = pickerView.getSelectedItem();
    }

    public void selectByText(String s) {
        // The index comes from the wheel's own text lookup and is applied through
        // setSelectedPosition, which keeps both fields in step.
        int index = pickerView.indexOfText(s);
        setSelectedPosition(index);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only OK reports a choice, and only when a listener has been set; with no listener,
            // OK just closes the dialog like cancel.
            if (v.getId() == R.id.btn_ok) {
                if (selectListener != null) {
                    selectListener.onSelect(selectedIndex, selectedItem);
                }
            }
            // hide keeps the Dialog and its wheel state, so show() can bring the same selection
            // back later.
            hide();
        }
    };
}
