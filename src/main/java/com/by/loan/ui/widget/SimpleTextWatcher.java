/*
 * Abstract TextWatcher whose beforeTextChanged and onTextChanged do nothing, leaving
 * afterTextChanged as the one method subclasses must write.
 */
package com.by.loan.ui.widget;

import android.text.TextWatcher;

/**
 * TextWatcher with empty before/on callbacks, so callers override only afterTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
