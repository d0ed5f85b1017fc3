package com.drabevo.vsuite.android.core.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout fragment_wait_dialog: title, message and progress bar of a DialogViewModel.
 */
public class FragmentWaitDialogBindingImpl extends FragmentDialogBindingImpl {

    public FragmentWaitDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
