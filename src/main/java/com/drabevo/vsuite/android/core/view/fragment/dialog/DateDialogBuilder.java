/*
 * Sets up a single date picker dialog through chained calls. Each call changes the one fragment
 * held here and returns the builder, and show() then puts that fragment on screen through the
 * given fragment manager.
 */
package com.drabevo.vsuite.android.core.view.fragment.dialog;

import android.app.DatePickerDialog;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Fluent builder of one DateDialogFragment.
 */
public class DateDialogBuilder {

    private final DateDialogFragment dateDialogFragment = new DateDialogFragment();
    private final FragmentManager fragmentManager;

    public DateDialogBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The date the picker opens on; today when not set.
     */
    public DateDialogBuilder date(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance() uses the device's default time zone and locale, so the picker
        // opens on the date's day as seen there.
        calendar.setTime(date);
        dateDialogFragment.setDate(calendar);
        return this;
    }

    public DateDialogBuilder onDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        dateDialogFragment.setOnDateSetListener(onDateSetListener);
        return this;
    }

    public void show() {
        dateDialogFragment.show(fragmentManager, DateDialogFragment.DATE_PICKER_TAG);
    }
}
