/*
 * Shows a full-screen two-column picker in which the left column lists the cities parsed from a
 * bundled JSON asset and the right column lists the children of whichever left entry is selected.
 * Each picker's selection callback records its index and item in fields, and the OK button hands
 * those four values to the registered listener. Cancel, OK and a tap on the empty area all hide
 * the dialog rather than dismiss it, so show() can display it again with the last selections kept.
 */
package com.by.loan.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.pojo.City;
import com.by.loan.ui.widget.loop.LoopItem;
import com.by.loan.ui.widget.loop.LoopView;
import com.by.loan.ui.widget.loop.OnLoopSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

public class CityPickerDialog {

    private Dialog dialog;

    private LoopView leftPicker, rightPicker;

    private CityPickListener listener;

    /**
     * These are the last position and item each picker reported. They stay at 0 and null until
     * that picker reports a selection, and they are read only when OK is clicked.
     */
    private int leftIndex, rightIndex;
    private City leftCity, rightCity;

    public CityPickerDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog_TransparentNoTitle);
        dialog.setContentView(R.layout.city_picker_dialog);
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

        ButterKnife.findById(dialog, R.id.btn_cancel).setOnClickListener(clickListener);
        ButterKnife.findById(dialog, R.id.btn_ok).setOnClickListener(clickListener);
        ButterKnife.findById(dialog, R.id.empty).setOnClickListener(clickListener);

        leftPicker = ButterKnife.findById(dialog, R.id.picker_left);
        leftPicker.init();
        leftPicker.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelect(int index, LoopItem item) {
                leftIndex = index;
                leftCity = (City) item;
                // Each left selection replaces the right column with that city's children, so the
                // right list follows the left one.
                rightPicker.setItems(leftCity.getChild());
            }
        });
        rightPicker = ButterKnife.findById(dialog, R.id.picker_right);
        rightPicker.init();
        rightPicker.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelect(int index, LoopItem item) {
                rightIndex = index;
                rightCity = (City) item;
            }
        });

        // Items are set only after both pickers and their listeners exist, because the left
        // listener dereferences rightPicker.
        leftPicker.setItems(loadCities(context));
    }

    public void setListener(CityPickListener listener) {
        this.listener = listener;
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                if (listener != null) {
                    listener.onPick(leftIndex, leftCity, rightIndex, rightCity);
                }
            }
            // Runs for every click target. Only btn_ok also notifies the listener, and when no
            // listener is set the choice is dropped.
            hide();
        }
    };

    /**
     * Parses the whole city tree from the asset into City objects. On any IOException it logs the
     * trace and returns an empty immutable list, which leaves the left picker empty.
     */
    private List<City> loadCities(Context context) {
        List<City> cities;

        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("chinacity.json");
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Only the first line of the asset is read, as UTF-8, so the whole JSON list must sit
            // on one line.
            String input = reader.readLine();
            cities = new Gson().fromJson(input, new TypeToken<List<City>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            cities = Collections.emptyList();
        } finally {
            // The stream and its wrapping reader are each closed in their own try, so a failure
            // closing one still lets the other close.
            if (inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (reader != null) try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cities;
    }

    public interface CityPickListener {
        /**
         * Receives the left and right indexes and items as the pickers last reported them.
         */
        void onPick(int leftIndex, City leftCity, int rightIndex, City rightCity);
    }
}
