package com.drabevo.vsuite.android.core.view.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.viewmodel.login.LoginViewModel;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The agent's hands for the home and flow tests: the back-end stand-in with agent Mary logged in
 * (device keys by OTP, then PIN), and taps and typing on the app's screens.
 */
public class AgentScreens {

    public static final String AGENT = "260971000001";

    public static void startBackendAndLogIn() throws Exception {
        BackendServer.start(BackendServer.PORT);
        LoginViewModel login = new LoginViewModel();
        login.msisdn.set(AGENT);
        login.requestKeysOtp();
        Matcher otp = Pattern.compile("\\d{6}").matcher(BackendServer.lastSms(AGENT));
        assertTrue(otp.find());
        login.fetchKeys(otp.group());
        login.pin.set("1234");
        login.login();
    }

    /**
     * Opens the sign-up flow of the menu leaf and fills the customer's identification and details
     * (Lushomo Kabwe, on the national registry without an account), up to tapping Next.
     */
    public static FlowActivity identifyCustomer(String menuLeaf) {
        FlowActivity flow = startFlow("Account Opening", "Xapit Convenience", menuLeaf);
        type(flow, "NRC Number", "345678/30/1");
        type(flow, "Mobile Number", "0977000003");
        tap(flow, "Next");
        waitForForm(flow, "Customer Details");
        ((Spinner) field(flow, "Last Name").findViewById(R.id.spinner_formField)).setSelection(1);
        editText(flow, "Date of Birth").performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(flow, "Physical Address", "Plot 1, Cairo Road");
        idle();
        return flow;
    }

    /**
     * Taps the photo field (allowing the camera when asked); the camera writes the bytes to the
     * file it was given and answers with the result code. Returns the file's Uri.
     */
    public static Uri takePhoto(FlowActivity flow, String prompt, byte[] bytes, int resultCode) throws IOException {
        field(flow, prompt).findViewById(R.id.imageView_formField_photo).performClick();
        idle();
        Intent camera = shadowOf(flow).getNextStartedActivity();
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            // the permission request came first
            answerPermissions(flow, true);
            camera = shadowOf(flow).getNextStartedActivity();
        }
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            out.write(bytes);
        }
        shadowOf(flow).receiveResult(camera, resultCode, null);
        idle();
        return file;
    }

    /**
     * The agent answers the permission request the screen made.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Taps the entry with this title in the home screen's menu.
     */
    public static void tapMenu(HomeActivity home, String title) {
        idle();
        ListView list = home.findViewById(R.id.menu_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("No menu entry " + title);
    }

    /**
     * Walks the menu path from the home screen and opens the activity the last entry starts.
     */
    public static FlowActivity startFlow(String... menuPath) {
        HomeActivity home = home();
        for (String title : menuPath) {
            tapMenu(home, title);
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        idle();
        return flow;
    }

    /**
     * The field view under the prompt in the form on screen.
     */
    public static View field(Activity activity, String prompt) {
        ViewGroup fields = activity.findViewById(R.id.field_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView label = fields.getChildAt(i).findViewById(R.id.label_form_field);
            if (label != null && prompt.equals(label.getText().toString())) {
                return fields.getChildAt(i);
            }
        }
        throw new AssertionError("No field " + prompt + " on " + formTitle(activity));
    }

    public static EditText editText(Activity activity, String prompt) {
        return field(activity, prompt).findViewById(R.id.editText_formField);
    }

    public static void type(Activity activity, String prompt, String text) {
        editText(activity, prompt).setText(text);
    }

    public static void tap(Activity activity, String button) {
        ViewGroup buttons = activity.findViewById(R.id.button_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView view = buttons.getChildAt(i).findViewById(R.id.button_formfield);
            if (button.equals(view.getText().toString())) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("No button " + button + " on " + formTitle(activity));
    }

    /**
     * Types the PIN on the PIN form's keypad and presses Enter.
     */
    public static void enterPin(Activity activity, String pin) {
        int[] keys = {R.id.numpad0, R.id.numpad1, R.id.numpad2, R.id.numpad3, R.id.numpad4,
                R.id.numpad5, R.id.numpad6, R.id.numpad7, R.id.numpad8, R.id.numpad9};
        for (char digit : pin.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
        activity.findViewById(R.id.numpadEnter).performClick();
        idle();
    }

    public static String formTitle(Activity activity) {
        TextView title = activity.findViewById(R.id.textview_form_title);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Waits for the form with this title, letting worker threads answer (at most 10 s).
     */
    public static void waitForForm(Activity activity, String title) {
        waitFor(() -> title.equals(formTitle(activity)), "form " + title + ", showing " + formTitle(activity));
    }

    public static void waitFor(BooleanSupplier condition, String what) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Waited in vain for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
