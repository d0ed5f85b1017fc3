/*
 * Robolectric tests of the flow forms: which fields the confirm form repeats, which errors Next
 * sets, how amounts typed in cents are kept and shown, and what a cancelled photo or a crop leaves
 * behind. Each test logs in against a local BackendServer first and stops it afterwards. A flow is
 * opened by its menu titles through startFlow or identifyCustomer, fields are typed into and
 * buttons tapped by their labels, and the test then reads the form title, field errors, the flow's
 * view model, stored documents and files. prompts lists the labels of the form on screen.
 */
package com.drabevo.vsuite.android.core.view.fragment;

import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.editText;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.field;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.formTitle;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.identifyCustomer;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.idle;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startBackendAndLogIn;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startFlow;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.takePhoto;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.tap;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.view.activity.FlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The rules the flows' forms rest on: confirm fields, validation on Next, amounts in cents and
 * photo capture.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    @Before
    public void logIn() throws Exception {
        startBackendAndLogIn();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void confirmFormRepeatsEarlierEntriesExceptThoseNotToConfirm() {
        FlowActivity flow = startFlow("Cardless Withdrawal");
        type(flow, "Customer Mobile Number", "0966000001");
        type(flow, "Withdrawal Code", "123456");
        type(flow, "Amount", "20000");
        tap(flow, "Next");

        assertEquals("Confirm Details", formTitle(flow));
        // The withdrawal code is left off the confirm form, while the mobile number and the amount
        // are repeated.
        assertEquals(Arrays.asList("Customer Mobile Number", "Amount"), prompts(flow));
        // The number typed in local form comes back with its leading 0 replaced by 260.
        assertEquals("260966000001", editText(flow, "Customer Mobile Number").getText().toString());
        // The repeated amount is shown disabled.
        assertFalse(editText(flow, "Amount").isEnabled());
    }

    @Test
    public void nextStopsOnEmptyRequiredAndWrongOptionalFields() {
        // Titles after the first pick the sub-menu entries that lead to the form.
        FlowActivity flow = startFlow("Bill Payments", "ZESCO", "TOKEN PURCHASE");
        // Next on the empty form sets an error on each field that fails its check.
        tap(flow, "Next");
        assertEquals("Token Purchase", formTitle(flow));
        assertEquals("Enter 11 to 13 digits", String.valueOf(editText(flow, "Meter Number").getError()));
        assertEquals("Field cannot be empty", String.valueOf(editText(flow, "Amount").getError()));
        // The optional mobile field, left empty, gets no error.
        assertNull(editText(flow, "Customer Mobile Number").getError());

        type(flow, "Meter Number", "04123456789");
        type(flow, "Amount", "10000");
        type(flow, "Customer Mobile Number", "0912345678");
        tap(flow, "Next");
        // A filled optional field is still checked, and this number is refused.
        assertEquals("Invalid mobile number, e.g. 0977123456", String.valueOf(editText(flow, "Customer Mobile Number").getError()));

        type(flow, "Customer Mobile Number", "0977123456");
        tap(flow, "Next");
        assertEquals("Confirm Details", formTitle(flow));
    }

    @Test
    public void amountIsTypedInCentsAndShownAgainToTheCent() {
        FlowActivity flow = startFlow("Deposit", "Account");
        // The amount is typed in cents: 10035 becomes 100.35 in the request.
        type(flow, "Amount", "10035");
        assertEquals(new BigDecimal("100.35"), flow.getViewModel().getRequest().get("amount"));
        type(flow, "Account Number", "2000000001");
        type(flow, "Depositor Name", "Ann Phiri");
        tap(flow, "Next");
        // The confirm form shows it back with the K prefix, to the cent.
        assertEquals("K100.35", editText(flow, "Amount").getText().toString());

        tap(flow, "Back");
        // Going back keeps both the shown amount and the value in the request.
        assertEquals("K100.35", editText(flow, "Amount").getText().toString());
        assertEquals(new BigDecimal("100.35"), flow.getViewModel().getRequest().get("amount"));
    }

    @Test
    public void cancelledPhotoLeavesNoFileOrDocument() throws Exception {
        FlowActivity flow = identifyCustomer("Without Card");
        // Moves on from the identification step to the form with the photo fields.
        tap(flow, "Next");

        Uri photo = takePhoto(flow, "Customer ID Front", new byte[]{1, 2}, Activity.RESULT_CANCELED);

        // The file reserved for the cancelled photo is removed, and no document or URI is kept.
        assertFalse(new File(photo.getPath()).exists());
        assertEquals(0, IocUtil.inject(DocumentDao.class).count());
        assertTrue(flow.getViewModel().getDocumentUris().isEmpty());
    }

    @Test
    public void cropWrittenOverThePhotoKeepsItsFileAndDocument() throws Exception {
        FlowActivity flow = identifyCustomer("Without Card");
        tap(flow, "Next");
        Uri photo = takePhoto(flow, "Customer ID Front", new byte[]{1, 2}, Activity.RESULT_OK);
        // on the form again, the photo can be cropped
        tap(flow, "Next");
        flow.onBackPressed();
        idle();

        field(flow, "Customer ID Front").findViewById(R.id.button_formfield_photo_crop).performClick();
        idle();
        Intent crop = shadowOf(flow).getNextStartedActivity();
        // The crop is asked to write over the photo's own URI.
        assertEquals(photo, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
        // The crop result is delivered as OK with no data.
        shadowOf(flow).receiveResult(crop, Activity.RESULT_OK, null);
        idle();

        assertTrue(new File(photo.getPath()).exists());
        // After the crop the document still has the photo's URI as its id.
        assertEquals(photo.toString(), IocUtil.inject(DocumentDao.class).getSingle().getId());
    }

    private static List<String> prompts(FlowActivity flow) {
        ViewGroup fields = flow.findViewById(R.id.field_container);
        List<String> prompts = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView label = fields.getChildAt(i).findViewById(R.id.label_form_field);
            // Children that have no label view are skipped.
            if (label != null) {
                prompts.add(label.getText().toString());
            }
        }
        return prompts;
    }
}
