/*
 * Drives a DialogBuilder through a Robolectric activity's fragment manager and checks the dialog
 * it shows: the title, the message, the default button texts, the hidden progress bar, and the
 * minimum-length rule on text entry that must pass before the confirm handler gets the value. The
 * builder is configured by chained calls and shown under a tag. The test then idles the main
 * looper so the fragment transaction runs, looks the fragment up by that tag and reads the
 * dialog's views by id.
 */
package com.drabevo.vsuite.android.core.view.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drabevo.vsuite.android.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void showsTitleMessageAndButtonsAndConfirmsTheTypedValue() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-slot array lets the anonymous handler write the confirmed value; it stays null
        // until a confirm passes validation.
        final String[] confirmed = new String[1];

        new DialogBuilder(activity.getSupportFragmentManager())
                .title("Confirm PIN")
                .message("Enter your new PIN again.")
                .hasTextEntry(true)
                .minInputLength(4)
                .onConfirm(new DialogFragment.OnConfirmHandler() {
                    @Override
                    public void OnConfirm(String value) {
                        confirmed[0] = value;
                    }
                })
                .show("DIALOG_TEST");
        // show commits the fragment transaction asynchronously, so idling the main looper runs it
        // and the fragment and its dialog exist before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TEST")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Confirm PIN", text(dialog, R.id.dialog_title));
        assertEquals("Enter your new PIN again.", text(dialog, R.id.dialog_message));
        // No button texts were set on the builder, so both buttons must carry the default strings
        // from resources.
        assertEquals(activity.getString(R.string.dialog_default_confirm_text), text(dialog, R.id.dialog_confirm_button));
        assertEquals(activity.getString(R.string.dialog_default_cancel_text), text(dialog, R.id.dialog_cancel_button));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_confirm_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());

        // shorter than the minimum: the entry shows an error and the dialog stays
        EditText editText = dialog.findViewById(R.id.dialog_edit_text);
        assertEquals(View.VISIBLE, editText.getVisibility());
        // Two characters against a minimum of 4 must be refused.
        editText.setText("12");
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        assertNull(confirmed[0]);
        assertTrue(dialog.isShowing());

        editText.setText("1234");
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        // Idles again so any work posted by the click, such as the dismissal, runs before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads a view's text by id, casting it to TextView, so the id must belong to a TextView or a
     * subclass such as a Button.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
