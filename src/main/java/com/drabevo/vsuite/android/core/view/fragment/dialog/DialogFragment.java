/*
 * Shows a dialog whose title, message, button texts, text entry, progress bar, input type and
 * minimum input length come from the argument bundle that DialogBuilder fills. On creation the
 * arguments are copied into a DialogViewModel scoped to this fragment. The layout is data-bound to
 * that view model and wrapped in an AlertDialog. The buttons run the confirm or dismiss handler
 * before closing, and the static hide removes a shown dialog by its tag.
 */
package com.drabevo.vsuite.android.core.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.databinding.FragmentDialogBinding;
import com.drabevo.vsuite.android.core.util.ValidationUtil;
import com.drabevo.vsuite.android.core.viewmodel.dialog.DialogViewModel;

/**
 * Class handling and displaying dialogs.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Argument keys written by DialogBuilder and read back in parseArguments, where any key left
     * out falls back to a default.
     */
    protected static final String TITLE = "TITLE";
    protected static final String MESSAGE = "MESSAGE";
    protected static final String CONFIRM_TEXT = "CONFIRM_TEXT";
    protected static final String CANCEL_TEXT = "CANCEL_TEXT";
    protected static final String HAS_TEXT_ENTRY = "HAS_TEXT_ENTRY";
    protected static final String HAS_PROGRESS_BAR = "HAS_PROGRESS_BAR";
    protected static final String INPUT_TYPE = "INPUT_TYPE";
    protected static final String MIN_INPUT_LENGTH = "MIN_INPUT_LENGTH";

    /**
     * These callbacks are plain fields rather than arguments, so a fragment the framework
     * recreates from its arguments has neither, and its buttons only close the dialog.
     */
    protected OnConfirmHandler onConfirmHandler;
    protected Runnable onDismissHandler;

    public DialogFragment() {}

    /**
     * Convenience method for dismissing and removing dialogs from a fragment manager.
     *
     * @param fragmentManager   The fragment manager the dialog will be removed from.
     * @param tag               The fragment's given tag.
     */
    public static void hide(FragmentManager fragmentManager, String tag) {
        // With no manager, or with a tag that finds nothing, the call does nothing.
        if (fragmentManager == null) {
            return;
        }

        // The tag must name an instance of this class, or the cast throws.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Creates this fragment's button listeners.
     *
     * @param view This fragment's root view.
     */
    private void createListeners(final View view) {
        // Cancel button click.
        Button cancelButton = view.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel button runs the dismiss handler; confirming does not.
                if (onDismissHandler != null) {
                    onDismissHandler.run();
                }
                dismiss();
            }
        });

        // Confirm button click.
        Button confirmButton = view.findViewById(R.id.dialog_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If has text entry, check if input is valid.
                if (getViewModel().isTextEntry.get()) {
                    EditText editText = view.findViewById(R.id.dialog_edit_text);
                    int minLength = getViewModel().minInputLength.get();

                    // Input that is too short returns here, so the dialog stays open and no
                    // handler runs.
                    if (!ValidationUtil.minLength(editText, minLength)) {
                        return;
                    }
                }

                if (onConfirmHandler != null) {
                    // The confirmed text is taken from the view model's value field, not read from
                    // the EditText.
                    onConfirmHandler.OnConfirm(getViewModel().value.get());
                }
                dismiss();
            }
        });
    }

    /**
     * The view model is scoped to this fragment, so parseArguments, the binding and the click
     * listeners all share one instance.
     */
    public DialogViewModel getViewModel() {
        return ViewModelProviders.of(this).get(DialogViewModel.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog created below hosts it.
        FragmentDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.fragment_dialog, null, false);

        // This must run before the input type is read below. It also needs arguments to be set,
        // which DialogBuilder always does.
        parseArguments();

        binding.setViewModel(getViewModel());
        final View view = binding.getRoot();

        // Show dialog's keyboard when the input gains focus.
        EditText editText = view.findViewById(R.id.dialog_edit_text);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard open each time the entry gains focus.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Apply the configured input type.
        editText.setInputType(getViewModel().inputType.get());

        // Create dialog listeners.
        createListeners(view);

        // Apply theme color to progress bar.
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // MULTIPLY tints the indeterminate spinner with the theme's primary text color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor
                (R.color.theme_text_color_primary), PorterDuff.Mode.MULTIPLY);

        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /**
     * Parse the dialog's arguments and set view model values.
     */
    private void parseArguments() {
        // A missing title falls back to the default string, while a missing message leaves the
        // view model's message as it was.
        if (getArguments().containsKey(TITLE)) {
            getViewModel().title.set(getArguments().get(DialogFragment.TITLE).toString());
        } else {
            getViewModel().title.set(getString(R.string.dialog_default_title));
        }

        if (getArguments().containsKey(MESSAGE)) {
            getViewModel().message.set(getArguments().get(DialogFragment.MESSAGE).toString());
        }

        // A confirm text also shows the confirm button. Without it and without a text entry,
        // showConfirmButton keeps whatever the view model already holds.
        if (getArguments().containsKey(CONFIRM_TEXT)) {
            getViewModel().showConfirmButton.set(true);
            getViewModel().confirmText.set(getArguments().get(DialogFragment.CONFIRM_TEXT).toString());
        } else {
            getViewModel().confirmText.set(getString(R.string.dialog_default_confirm_text));
        }

        if (getArguments().containsKey(CANCEL_TEXT)) {
            getViewModel().cancelText.set(getArguments().get(DialogFragment.CANCEL_TEXT).toString());
        } else {
            getViewModel().cancelText.set(getString(R.string.dialog_default_cancel_text));
        }

        if (getArguments().containsKey(HAS_TEXT_ENTRY)
                && getArguments().getBoolean(HAS_TEXT_ENTRY)) {
            getViewModel().showConfirmButton.set(true);
            getViewModel().showCancelButton.set(true);
            getViewModel().isTextEntry.set(true);
        } else {
            getViewModel().isTextEntry.set(false);
        }

        // This runs after the confirm text and text entry checks, so a progress bar overrides
        // them. For example, text entry plus progress bar hides both buttons while isTextEntry
        // stays true. Without a progress bar, the cancel button is always shown.
        if (getArguments().containsKey(HAS_PROGRESS_BAR)
                && getArguments().getBoolean(HAS_PROGRESS_BAR)) {
            getViewModel().showConfirmButton.set(false);
            getViewModel().showCancelButton.set(false);
            getViewModel().isProgressBar.set(true);
        } else {
            getViewModel().isProgressBar.set(false);
            getViewModel().showCancelButton.set(true);
        }

        if (getArguments().containsKey(INPUT_TYPE)) {
            getViewModel().inputType.set(getArguments().getInt(INPUT_TYPE));
        } else {
            // Without an input type, the entry takes digits shown as a password.
            getViewModel().inputType.set(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        if (getArguments().containsKey(MIN_INPUT_LENGTH)) {
            getViewModel().minInputLength.set(getArguments().getInt(MIN_INPUT_LENGTH));
        } else {
            // When no minimum was given, the confirm check compares the input against a length of
            // 1.
            getViewModel().minInputLength.set(1);
        }
    }

    /**
     * Set this fragment's onConfirm callback.
     *
     * @param onConfirmHandler  The onConfirm callback.
     */
    public void setOnConfirmHandler(OnConfirmHandler onConfirmHandler) {
        this.onConfirmHandler = onConfirmHandler;
    }

    /**
     * Set this fragment's onDismiss callback.
     *
     * @param onDismissHandler  The onDismiss callback.
     */
    public void setOnDismissHandler(Runnable onDismissHandler) {
        this.onDismissHandler = onDismissHandler;
    }

    /**
     * Called when the confirm button is pressed, with the text input's value.
     */
    public interface OnConfirmHandler {
        /**
         * Called with the view model's value only after the length check passes, and before the
         * dialog is dismissed.
         */
        void OnConfirm(String value);
    }
}
