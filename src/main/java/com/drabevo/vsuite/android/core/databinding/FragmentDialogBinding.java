/*
 * An abstract base that holds the dialog view model for a binding and leaves setting it to the
 * implementation.
 */
package com.drabevo.vsuite.android.core.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.drabevo.vsuite.android.core.viewmodel.dialog.DialogViewModel;

/**
 * Binding of layout fragment_dialog, whose variable is the dialog's view model.
 */
public abstract class FragmentDialogBinding extends ViewDataBinding {

    /**
     * Protected so the implementation can read it both when binding and in its text watcher; it
     * may be null.
     */
    protected DialogViewModel mViewModel;

    protected FragmentDialogBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setViewModel(DialogViewModel viewModel);
}
