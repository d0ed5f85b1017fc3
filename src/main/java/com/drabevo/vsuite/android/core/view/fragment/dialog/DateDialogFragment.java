package com.drabevo.vsuite.android.core.view.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Convenience class for date picking dialogs.
 */
public class DateDialogFragment extends androidx.fragment.app.DialogFragment {

    private static final String YEAR = "YEAR";
    private static final String MONTH = "MONTH";
    private static final String DAY = "DAY";

    /**
     * The tag by which the date picker will be displayed.
     */
    public static final String DATE_PICKER_TAG = "DATE_PICKER_TAG";

    /**
     * Called when the user sets a date in the dialog.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Initialize date values.
        int date_year;
        int date_month;
        int date_day;

        // Without arguments the picker opens on today's date; setDate must run before the dialog
        // is created to preset another date.
        if (getArguments() == null) {
            final Calendar c = Calendar.getInstance();
            date_year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), the same range DatePickerDialog
            // expects, so no shift is applied.
            date_month = c.get(Calendar.MONTH);
            date_day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            date_year = getArguments().getInt(YEAR);
            date_month = getArguments().getInt(MONTH);
            date_day = getArguments().getInt(DAY);
        }

        return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog,
                onDateSetListener, date_year, date_month, date_day);
    }

    /**
     * Set the dialog values.
     *
     * @param calendar Calendar with dialog date information.
     */
    public void setDate(Calendar calendar) {
        // The bundle is created on first use; the values are read only in onCreateDialog.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putInt(YEAR, calendar.get(Calendar.YEAR));
        getArguments().putInt(MONTH, calendar.get(Calendar.MONTH));
        getArguments().putInt(DAY, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Set this fragment's onDateSet callback.
     *
     * @param onDateSetListener The onDateSet callback.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Held only in this field, not in the arguments, so it is not restored when the fragment
        // is recreated.
        this.onDateSetListener = onDateSetListener;
    }

}
