package com.drabevo.vsuite.android.core.view.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Fluent builder that collects options into the arguments of one new DialogFragment; each builder
 * creates a single fragment and is meant for one show.
 */
public class DialogBuilder {

    private final DialogFragment dialogFragment;
    private final FragmentManager fragmentManager;

    /**
     * Kept here rather than in the arguments because it applies to the Dialog, which exists only
     * after show.
     */
    private boolean cancelOnTouchOutside;

    public DialogBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        dialogFragment = new DialogFragment();
        // Starts with an empty bundle so DialogFragment.parseArguments can read it even when no
        // option is set.
        dialogFragment.setArguments(new Bundle());
    }

    /**
     * Text to display on the cancel button.
     * Defaults to {@link R.string#dialog_default_cancel_text}.
     *
     * @param text Text to display on the button.
     * @return This builder.
     */
    public DialogBuilder cancelText(String text) {
        putStringArgument(DialogFragment.CANCEL_TEXT, text);

        return this;
    }

    /**
     * Text to display on the confirm button.
     * Defaults to {@link R.string#dialog_default_confirm_text}.
     *
     * @param text Text to display on the button.
     * @return This builder.
     */
    public DialogBuilder confirmText(String text) {
        // Setting any confirm text also makes the confirm button visible.
        putStringArgument(DialogFragment.CONFIRM_TEXT, text);

        return this;
    }

    /**
     * Replace button area with a progress bar.
     *
     * @param value Whether to show a progress bar.
     * @return This builder.
     */
    public DialogBuilder hasProgressBar(boolean value) {
        // When true, both buttons are hidden, which overrides the button settings from
        // hasTextEntry.
        putBooleanArgument(DialogFragment.HAS_PROGRESS_BAR, value);

        return this;
    }

    /**
     * Display a text entry on the dialog.
     *
     * @param value Whether to show a text entry.
     * @return This builder.
     */
    public DialogBuilder hasTextEntry(boolean value) {
        // When true, both buttons are shown and confirm checks the entry against the minimum
        // length.
        putBooleanArgument(DialogFragment.HAS_TEXT_ENTRY, value);

        return this;
    }

    /**
     * Define the text entry's input type.
     *
     * @param type The input type.
     * @return This builder.
     */
    public DialogBuilder inputType(int type) {
        // When never set, the entry defaults to a numeric password input.
        putIntArgument(DialogFragment.INPUT_TYPE, type);

        return this;
    }

    /**
     * Whether the dialog will be cancelable.
     *
     * @param cancelable Whether the dialog should be cancelable.
     * @return This builder.
     */
    public DialogBuilder isCancelable(boolean cancelable) {
        // Applied to the fragment at once, unlike touch-outside cancelling, which waits for show.
        dialogFragment.setCancelable(cancelable);

        return this;
    }

    /**
     * Whether the dialog will be cancelled on touch outside.
     *
     * @param cancelOnTouchOutside True if the view should be cancelled when touched on outer area.
     * @return This builder.
     */
    public DialogBuilder isCancelledOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;

        return this;
    }

    /**
     * The dialog's message.
     *
     * @param message Dialog message.
     * @return This builder.
     */
    public DialogBuilder message(String message) {
        putStringArgument(DialogFragment.MESSAGE, message);

        return this;
    }

    /**
     * Minimum length for text input when validating string length.
     *
     * @param minLength Minimum string length.
     * @return This builder.
     */
    public DialogBuilder minInputLength(int minLength) {
        // When never set, the minimum is 1.
        putIntArgument(DialogFragment.MIN_INPUT_LENGTH, minLength);

        return this;
    }

    /**
     * Handles the confirm event and sends the value of the text input.
     *
     * @param onConfirmHandler The confirm event handler.
     * @return This builder.
     */
    public DialogBuilder onConfirm(DialogFragment.OnConfirmHandler onConfirmHandler) {
        dialogFragment.setOnConfirmHandler(onConfirmHandler);

        return this;
    }

    /**
     * Handles the event run when the dialog is dismissed.
     *
     * @param onDismissHandler The dismiss event handler.
     * @return This builder.
     */
    public DialogBuilder onDismiss(Runnable onDismissHandler) {
        dialogFragment.setOnDismissHandler(onDismissHandler);

        return this;
    }

    /**
     * Add a boolean value to the dialog's arguments.
     * @param key   The parameter's key.
     * @param value The parameter's boolean value.
     */
    private void putBooleanArgument(String key, boolean value) {
        if (dialogFragment.getArguments() == null) {
            dialogFragment.setArguments(new Bundle());
        }
        dialogFragment.getArguments().putBoolean(key, value);
    }

    /**
     * Add an int value to the dialog's arguments.
     * @param key   The parameter's key.
     * @param value The parameter's int value.
     */
    private void putIntArgument(String key, int value) {
        if (dialogFragment.getArguments() == null) {
            dialogFragment.setArguments(new Bundle());
        }
        dialogFragment.getArguments().putInt(key, value);
    }

    /**
     * Add a string value to the dialog's arguments.
     * @param key   The parameter's key.
     * @param value The parameter's string value.
     */
    private void putStringArgument(String key, String value) {
        if (dialogFragment.getArguments() == null) {
            dialogFragment.setArguments(new Bundle());
        }
        // Null is not stored, so the key stays absent, as if never set, and a default text shows.
        if (value == null) {
            return;
        }
        dialogFragment.getArguments().putString(key, value);
    }

    /**
     * Displays the dialog.
     *
     * @param tag The dialog's tag for future referencing.
     */
    public void show(String tag) {
        dialogFragment.show(fragmentManager, tag);
        // Runs the show transaction now so getDialog() returns the created dialog; this has to
        // happen on the main thread.
        fragmentManager.executePendingTransactions();
        if (dialogFragment.getDialog() != null) {
            // Applied after show because the Dialog does not exist before; if it is still null the
            // setting is dropped.
            dialogFragment.getDialog().setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        }
    }

    /**
     * The dialog's title.
     * Defaults to {@link R.string#dialog_default_title}.
     *
     * @param title Dialog title.
     * @return This builder.
     */
    public DialogBuilder title(String title) {
        putStringArgument(DialogFragment.TITLE, title);

        return this;
    }
}
