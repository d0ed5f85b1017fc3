/*
 * Looks up six optional views once, then keeps a dirty flag. Setting a view model, invalidating,
 * or a change in any observed field marks the binding dirty and requests a rebind. executeBindings
 * clears the flag, registers the nine observable fields of the view model, and copies each field
 * into its view. The text entry also pushes typed text back into value, and the equality check in
 * setText stops that round trip from resetting the text or moving the cursor.
 */
package com.drabevo.vsuite.android.core.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.viewmodel.dialog.DialogViewModel;

/**
 * Binds the DialogViewModel to the dialog's views: texts and visibilities one way, the text entry
 * both ways (typing sets value). Views a layout lacks are skipped, so fragment_wait_dialog uses
 * it too.
 */
public class FragmentDialogBindingImpl extends FragmentDialogBinding {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    private final EditText editText;
    private final View progressBar;

    /**
     * volatile, so a write made on one thread is seen by the thread that runs the bindings.
     */
    private volatile boolean dirty;

    public FragmentDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 is the count of local fields; it matches the nine observable fields registered in
        // executeBindings under ids 0 to 8.
        super(bindingComponent, root, 9);
        titleView = root.findViewById(R.id.dialog_title);
        messageView = root.findViewById(R.id.dialog_message);
        confirmButton = root.findViewById(R.id.dialog_confirm_button);
        cancelButton = root.findViewById(R.id.dialog_cancel_button);
        editText = root.findViewById(R.id.dialog_edit_text);
        // findViewById returns null for ids the layout lacks, so every later use of these views
        // checks for null.
        progressBar = root.findViewById(R.id.progress_bar);

        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The view model may not be set yet; text typed before setViewModel is then
                    // dropped.
                    if (mViewModel != null) {
                        mViewModel.value.set(s.toString());
                    }
                }
            });
        }
        // Marks the binding dirty so the first rebind fills the views.
        invalidateAll();
    }

    @Override
    public void setViewModel(DialogViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        // Returns true for every field, so any change in a registered field triggers a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared first, so a change that arrives while binding marks it dirty again
        // and schedules another pass.
        dirty = false;
        DialogViewModel viewModel = mViewModel;
        if (viewModel == null) {
            return;
        }
        // The array order fixes each field's local id: title is 0 and isProgressBar is 8.
        ObservableField<?>[] fields = {viewModel.title, viewModel.message, viewModel.confirmText, viewModel.cancelText,
                viewModel.value, viewModel.showConfirmButton, viewModel.showCancelButton, viewModel.isTextEntry,
                viewModel.isProgressBar};
        for (int i = 0; i < fields.length; i++) {
            // Registering again on each pass moves the listeners to the current view model's
            // fields after setViewModel replaces the model.
            updateRegistration(i, fields[i]);
        }

        setText(titleView, viewModel.title.get());
        setText(messageView, viewModel.message.get());
        setText(confirmButton, viewModel.confirmText.get());
        setText(cancelButton, viewModel.cancelText.get());
        setText(editText, viewModel.value.get());
        setVisible(confirmButton, viewModel.showConfirmButton.get());
        setVisible(cancelButton, viewModel.showCancelButton.get());
        setVisible(editText, viewModel.isTextEntry.get());
        setVisible(progressBar, viewModel.isProgressBar.get());
    }

    /**
     * Equal text is left alone, so typing does not move the cursor.
     */
    private static void setText(TextView view, String text) {
        if (view != null && !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    private static void setVisible(View view, Boolean visible) {
        if (view != null) {
            // Only Boolean.TRUE shows the view; false and null hide it with GONE, which also frees
            // its layout space.
            view.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
        }
    }
}
