/*
 * Drives FlowActivity from a menu entry to a result form. Each test logs an agent in against
 * BackendServer, opens a flow through AgentScreens, fills forms, answers dialogs and permission
 * requests, and enters the PIN. It then waits for the Successful or Failed form. Results are
 * checked in receipt fields, in balances and posted documents from BackendServer.bank(), and in
 * the view model's request and response maps. A decoded QR bitmap and text extracted from a
 * generated PDF are checked too. The Before and After pair gives each test its own server, and
 * After also clears the card-number property.
 */
package com.drabevo.vsuite.android.core.view.activity;

import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.AGENT;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.answerPermissions;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.editText;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.enterPin;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.field;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.formTitle;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.identifyCustomer;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.idle;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startBackendAndLogIn;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startFlow;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.takePhoto;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.tap;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.type;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.waitFor;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.waitForForm;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.form;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.requestBinding;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.sendRequest;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.setViewModelProperties;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * The flows of the served menu run from their menu entry to their result against the
 * back-end stand-in, as the agent taps and types.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {

    /**
     * System property holding the PAN that the card read is expected to return. Only the card test
     * sets it, and it is cleared after every test.
     */
    private static final String CARD_NO = "qpos.standin.cardNo";

    @Before
    public void logIn() throws Exception {
        startBackendAndLogIn();
    }

    @After
    public void stop() {
        System.clearProperty(CARD_NO);
        BackendServer.stop();
    }

    @Test
    public void signUpWithoutCardOpensTheAccountWithThePhotosAndSignature() throws Exception {
        DocumentDao documents = IocUtil.inject(DocumentDao.class);
        FlowActivity flow = identifyCustomer("Without Card");
        tap(flow, "Next");
        // Each photo passes through the camera intent with fixed bytes; the back photo's Uri is
        // kept so its deletion can be checked after success.
        takePhoto(flow, "Customer ID Front", new byte[]{1, 2}, Activity.RESULT_OK);
        tap(flow, "Next");
        Uri back = takePhoto(flow, "Customer ID Back", new byte[]{3, 4}, Activity.RESULT_OK);
        tap(flow, "Next");
        sign(flow);
        ((CheckBox) flow.findViewById(R.id.checkBox_formField)).setChecked(true);
        // The two photos and the signature are three documents waiting locally before submission.
        assertEquals(3, documents.count());
        tap(flow, "Next");
        tap(flow, "Confirm");
        // the documents are posted, then the request is declined; sent again, it keeps their ids
        enterPin(flow, "9999");
        // The wrong PIN ends on Failed. Back returns to the PIN form, so the same request is sent
        // again with the right PIN.
        waitForForm(flow, "Failed");
        tap(flow, "Back");
        enterPin(flow, "1234");
        waitForForm(flow, "Successful");

        assertEquals("2000000003", editText(flow, "Receipt Data > Account Number").getText().toString());
        List<Map<String, Object>> posted = BackendServer.bank().documents();
        // Documents are posted front, back, signature in that order, and the second post carries
        // the back photo's bytes.
        assertEquals(Arrays.asList("NATIONAL_ID_FRONT", "NATIONAL_ID_BACK", "SIGNATURE"),
                posted.stream().map(document -> document.get("type")).collect(Collectors.toList()));
        assertArrayEquals(new byte[]{3, 4}, (byte[]) posted.get(1).get("content"));
        // The response's additionalData maps each document type to an id, which must match the id
        // the server gave the posted signature.
        Map<?, ?> ids = (Map<?, ?>) ((Map<?, ?>) flow.getViewModel().getResponse().get("additionalData")).get("KYC_DOCUMENT_IDS");
        assertEquals(posted.get(2).get("id"), ids.get("SIGNATURE"));
        // After success the local rows are gone and the back photo's file is deleted.
        assertEquals(0, documents.count());
        assertFalse(new File(back.getPath()).exists());
    }

    @Test
    public void cardlessWithdrawalPaysTheCodesAmountFromTheCustomersAccount() {
        FlowActivity flow = startFlow("Cardless Withdrawal");
        type(flow, "Customer Mobile Number", "0966000001");
        type(flow, "Withdrawal Code", "123456");
        // Typed amounts are in hundredths, as the receipt test shows 10035 printed as ZMW 100.35,
        // so 20000 means 200.00.
        type(flow, "Amount", "20000");
        tap(flow, "Next");
        tap(flow, "Confirm");
        enterPin(flow, "1234");
        waitForForm(flow, "Successful");

        assertEquals("JOHN MULENGA BANDA", editText(flow, "Receipt Data > Customer").getText().toString());
        assertEquals("1300.00", BackendServer.bank().balance("2000000001").toPlainString());
        assertEquals("50200.00", BackendServer.bank().balance("1000000001").toPlainString());
    }

    @Test
    public void depositToMobileFailsOnAWrongPinAndGoesThroughWithTheRightOne() {
        FlowActivity flow = startFlow("Deposit", "Mobile Number");
        type(flow, "Mobile Number", "0955000002");
        type(flow, "Depositor Name", "Ann Phiri");
        type(flow, "Amount", "10000");
        tap(flow, "Next");
        tap(flow, "Confirm");
        enterPin(flow, "9999");
        waitForForm(flow, "Failed");
        // The server's decline text is shown in the Response Description field of the Failed form.
        assertEquals("Invalid PIN", editText(flow, "Response Description").getText().toString());

        tap(flow, "Back");
        // Back from Failed lands on the Agent PIN form, not at the start of the flow.
        assertEquals("Agent PIN", formTitle(flow));
        enterPin(flow, "1234");
        waitForForm(flow, "Successful");
        assertEquals("400.00", BackendServer.bank().balance("2000000002").toPlainString());
        // the result form shown again lists the receipt data of this answer
        assertEquals("NATASHA CHILESHE MWAPE", editText(flow, "Receipt Data > Account Name").getText().toString());
    }

    @Test
    public void billMusterLooksTheCustomerUpBeforePaying() {
        FlowActivity flow = startFlow("Bill Payments", "BILL MUSTER");
        type(flow, "Customer Number", "100200");
        type(flow, "Amount", "5000");
        tap(flow, "Next");
        waitForForm(flow, "Confirm Details");
        // Next sends a lookup, and the Confirm Details form shows the customer name that came
        // back.
        assertEquals("JOHN BANDA", editText(flow, "Customer Name").getText().toString());
        tap(flow, "Confirm");
        enterPin(flow, "1234");
        waitForForm(flow, "Successful");

        // compareTo is used because BigDecimal equals also compares scale, so 50 and 50.00 would
        // differ under equals.
        assertEquals(0, BackendServer.bank().balance("BILL_MUSTER").compareTo(new BigDecimal(50)));
    }

    @Test
    public void qrCodesShowTheAgentAndExitToTheMenu() throws Exception {
        FlowActivity flow = startFlow("Show QR Codes");
        // The QR image's bitmap is read pixel by pixel and decoded with ZXing, proving it encodes
        // the agent's msisdn.
        Bitmap qr = ((BitmapDrawable) ((ImageView) field(flow, "Agent Mobile Number")
                .findViewById(R.id.imageview_formfield_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(AGENT, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        tap(flow, "Exit");
        // Exit starts HomeActivity and finishes the flow activity.
        assertEquals(HomeActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void cardIsReadFromThePickedReaderOnceBluetoothIsOnAndAllowed() {
        // Set before the flow opens, so the card read later picks up this PAN.
        System.setProperty(CARD_NO, "4123456789010043");
        FlowActivity flow = identifyCustomer("With Card");

        // Next meets several hurdles in turn. Bluetooth off shows an alert whose negative button
        // leaves the form in place. Then a denied permission shows a warning. Then granting and
        // cancelling the reader picker steps back. Only the next tap reaches the reader list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(flow, "Next");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enable your bluetooth adapter", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Customer Details", formTitle(flow));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(flow, "Next");
        answerPermissions(flow, false);
        assertEquals("Bluetooth permissions denied, unable to continue!", warning(flow));

        flow.onBackPressed();
        idle();
        tap(flow, "Next");
        answerPermissions(flow, true);
        // the picker's cancel button steps back, and Next asks again
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The current step is read from the view model to confirm that the flow did not advance
        // past Customer Details.
        assertEquals("Customer Details", flow.getViewModel().getCurrentStep().getForm().getTitle());
        tap(flow, "Next");
        ListView readers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter's first row is the reader, labelled as name(address).
        View reader = readers.getAdapter().getView(0, null, readers);
        assertEquals("MPOS-0001(02:00:00:00:00:01)",
                ((TextView) reader.findViewById(com.drabevo.vsuite.android.mpos.R.id.item_tv_lable)).getText().toString());
        readers.performItemClick(reader, 0, 0);
        // the reader is reset, then asked for the card a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForForm(flow, "Card Details");

        // The form masks the PAN, keeping the first six and last four digits (412345XXXXXX0043),
        // while the request keeps the full PAN under card.pan.
        assertEquals("412345XXXXXX0043", editText(flow, "Card Number").getText().toString());
        assertEquals("4123456789010043", ((Map<?, ?>) flow.getViewModel().getRequest().get("card")).get("pan"));
    }

    @Test
    public void receiptButtonWritesTheTemplatesPdfToDownloads() throws Exception {
        FlowActivity flow = startFlow("Deposit", "Account");
        type(flow, "Account Number", "2000000001");
        type(flow, "Depositor Name", "Ann Phiri");
        type(flow, "Amount", "10035");
        tap(flow, "Next");
        tap(flow, "Confirm");
        enterPin(flow, "1234");
        waitForForm(flow, "Successful");

        tap(flow, "Customer Receipt");
        // Saving to Downloads asks for a permission first; the download counts as done once the
        // warning dialog shows its message.
        answerPermissions(flow, true);
        waitFor(() -> warning(flow) != null, "the download");

        assertEquals("Customer receipt has been downloaded to your Downloads Folder", warning(flow));
        // By the time the warning is up, the wait dialog must have been removed.
        assertNull(flow.getSupportFragmentManager().findFragmentByTag("DIALOG_WAIT"));
        // Downloads must hold exactly one file, the receipt PDF, whose first page's text is
        // extracted for the checks.
        File[] pdfs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, pdfs.length);
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // the back end's epoch milliseconds as a date; a name longer than half a line kept whole
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(flow.getViewModel().getResponse().get("created"));
        for (String line : new String[]{"CASH DEPOSIT", "CUSTOMER COPY", created, "2000000001", "Ann Phiri", "ZMW 100.35", "JOHN MULENGA BANDA", "Approved"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
        // Downloading the receipt leaves the flow on the Successful form.
        assertEquals("Successful", formTitle(flow));
    }

    /**
     * A flow whose first step is a request sends it once when the screen opens.
     */
    @Test
    public void firstStepIsRunOnceWhenTheScreenOpens() throws Exception {
        // The first step is a request that sets message type, type and the bill account on entry.
        // The two forms after it show whether one answer or two arrived.
        Flow lookUp = new FlowBuilder().steps(
                sendRequest().onEnterSteps(setViewModelProperties(requestBinding("messageType", "AUTH"), requestBinding("type", "PAYMENT"),
                        requestBinding("creditAccount.product", "BILL_MUSTER"), requestBinding("creditAccount.accountNumber", "100200"))),
                form("Found"),
                form("Paid")).create();
        // The flow is passed to the activity as JSON under the PARAM extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowActivity.class).putExtra("PARAM", JsonUtil.toJson(lookUp));
        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();

        waitForForm(flow, "Found");
        // a second answer would move the flow on to "Paid"
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("Found", formTitle(flow));
    }

    private static String warning(FlowActivity flow) {
        DialogFragment dialog = (DialogFragment) flow.getSupportFragmentManager().findFragmentByTag("DIALOG_WARN");
        // Gives the DIALOG_WARN fragment's message, or null while no warning is showing.
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Taps the signature field, signs on the pad and saves.
     */
    private static void sign(FlowActivity flow) {
        field(flow, "Customer Signature").findViewById(R.id.imageView_formField_signature).performClick();
        idle();
        // The signature pad opens as its own activity, which is built here from the started
        // intent.
        Intent intent = shadowOf(flow).getNextStartedActivity();
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = signature.findViewById(R.id.signature_pad);
        // A down, move and up gesture 50 ms apart draws a stroke, so there is something to save.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 80, 0));
        signature.onSaveClick(null);
        // The signature activity's result code is fed back to the flow through receiveResult, with
        // no data intent.
        shadowOf(flow).receiveResult(intent, shadowOf(signature).getResultCode(), null);
        idle();
    }
}
