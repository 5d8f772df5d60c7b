/*
 * A dialog with a single text field plus a cancel and a confirm button, configured through
 * chainable setters that store their values in fields. onCreate applies the stored values to the
 * views, and the text, hint, editability and filter setters also update the field directly when
 * they run after onCreate. Each button calls its optional DialogInterface listener with
 * BUTTON_NEGATIVE or BUTTON_POSITIVE and then dismisses, so the listener can still call getText().
 */
package com.by.loan.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.by.loan.R;

public class InputDialog extends Dialog {

    private CharSequence message, hint, cancelText, sureText;
    private DialogInterface.OnClickListener cancelListener, sureListener;

    private EditText editText;
    /**
     * False by default, so unless setEditableText was called the field is shown disabled, as
     * read-only text.
     */
    private boolean editable;
    private boolean hideCancel;
    private InputFilter[] filters;

    public InputDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog);

        editText = ButterKnife.findById(this, R.id.text);
        editText.setText(message);
        editText.setHint(hint);
        if (filters != null) {
            editText.setFilters(filters);
        }
        if (!editable) {
            editText.setEnabled(false);
        }

        TextView cancelButton = ButterKnife.findById(this, R.id.btn_cancel);
        // A null cancelText or sureText keeps the button label from the layout.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(InputDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });

        TextView sureButton = ButterKnife.findById(this, R.id.btn_sure);
        if (sureText != null) {
            sureButton.setText(sureText);
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(InputDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });

        // Button labels, listeners and hideCancel are read only in onCreate, so they must be set
        // before the dialog is first created to take effect.
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }

    }

    public InputDialog setText(CharSequence text) {
        editable = false;
        this.message = text;
        if (editText != null) {
            editText.setText(message);
            editText.setEnabled(editable);
        }
        return this;
    }

    public InputDialog setEditableText(CharSequence text, CharSequence hint) {
        this.editable = true;
        this.message = text;
        this.hint = hint;
        if (this.editText != null) {
            this.editText.setText(message);
            this.editText.setHint(hint);
            this.editText.setEnabled(editable);
        }
        return this;
    }

    /**
     * A null argument is replaced by an empty array, which removes any filters. The array is kept
     * so onCreate can apply it if the field does not exist yet.
     */
    public InputDialog setFilters(InputFilter... filters) {
        if (filters == null) {
            filters = new InputFilter[0];
        }

        if (editText != null) {
            editText.setFilters(filters);
        }
        this.filters = filters;

        return this;
    }

    public InputDialog clearFilters() {
        return setFilters(new InputFilter[0]);
    }

    public InputDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    /**
     * setSureButton and setSureOnlyButton both set hideCancel, so whichever is called last decides
     * whether the cancel button is shown.
     */
    public InputDialog setSureButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hideCancel = false;
        this.sureText = text;
        this.sureListener = listener;
        return this;
    }

    public InputDialog setSureOnlyButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hideCancel = true;
        this.sureText = text;
        this.sureListener = listener;
        return this;
    }

    /**
     * Needs onCreate to have run, since editText is null until then.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
