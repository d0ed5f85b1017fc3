/*
 * Holds a dialog's state as observable fields, and views bound to them follow each change without
 * further calls. The fields are public and final, so callers set their values but never replace
 * the fields themselves.
 */
package com.drabevo.vsuite.android.core.viewmodel.dialog;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

/**
 * State of one dialog, set by DialogFragment from its arguments and bound to the dialog's views;
 * value holds the text entry.
 */
public class DialogViewModel extends ViewModel {

    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> message = new ObservableField<>();
    public final ObservableField<String> confirmText = new ObservableField<>();
    public final ObservableField<String> cancelText = new ObservableField<>();
    public final ObservableField<String> value = new ObservableField<>();

    /**
     * These four flags start false, so the parts they control stay off until set; the text, input
     * type and minimum length fields start null.
     */
    public final ObservableField<Boolean> showConfirmButton = new ObservableField<>(false);
    public final ObservableField<Boolean> showCancelButton = new ObservableField<>(false);
    public final ObservableField<Boolean> isTextEntry = new ObservableField<>(false);
    public final ObservableField<Boolean> isProgressBar = new ObservableField<>(false);

    public final ObservableField<Integer> inputType = new ObservableField<>();
    public final ObservableField<Integer> minInputLength = new ObservableField<>();
}
