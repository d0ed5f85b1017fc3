/*
 * Drives TransactionLogActivity under Robolectric against the in-process BackendServer. Before
 * each test the agent logs in and three transactions go straight to the back end through
 * GenericApiImpl, so the screen has something to fetch; after each test the server is stopped. The
 * single test walks the screen in a fixed order: list, search, date filter, pull to refresh, tap
 * into FlowActivity, then a fresh screen with the back end down. Every check polls with waitFor,
 * which advances the main looper and sleeps so that answers from worker threads reach the UI.
 */
package com.drabevo.vsuite.android.agency.zanaco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.GenericApiImpl;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.util.CryptoUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.view.activity.AgentScreens;
import com.drabevo.vsuite.android.core.view.activity.FlowActivity;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DateDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Through the screen against the back-end stand-in: the agent's transactions listed, searched,
 * filtered by date, opened as a result form with receipt buttons, and listed again from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionLogActivityTest {

    @Before
    public void loginAndTransact() throws Exception {
        // Must come before send: send reads the device's current key index and future key, which
        // this log-in's key fetch provides, and signs with PIN 1234 as set here.
        AgentScreens.startBackendAndLogIn();

        // The order of the three sends fixes the newest-first order checked later: withdrawal in
        // row 0, payment in row 1, this deposit in row 2.
        send("DEPOSIT", "CREDIT", null, "2000000001", "150.00");
        send("PAYMENT", "PREPAID", "MTN", "0966000001", "20.00");
        send("WITHDRAWAL", "CASH_OUT", null, null, "200.00"); // no withdrawal code: declined 014
    }

    @After
    public void stop() {
        // stop() does nothing when no server is running, so this call is harmless after the test
        // has already stopped it itself.
        BackendServer.stop();
    }

    @Test
    public void listsSearchesFiltersOpensAndKeepsTheAgentsTransactions() throws Exception {
        // setup() runs create, start and resume, but the list fills only when the fetch answers,
        // hence the wait below.
        ActivityController<TransactionLogActivity> controller = Robolectric.buildActivity(TransactionLogActivity.class).setup();
        TransactionLogActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.transactions_list_view);
        waitFor(() -> list.getCount() == 3);

        // newest first
        assertRow(list, 0, "- K 200.0", "Withdrawal", "INVALID ACCOUNT", 0xFFFF0000);
        // Colors are full-alpha ARGB compared with getCurrentTextColor: red for the declined
        // withdrawal above, green for approvals. Amounts sent as 20.00 and 150.00 show with one
        // decimal.
        assertRow(list, 1, "- K 20.0", "Airtime Payment: MTN", "APPROVED", 0xFF00FF00);
        assertRow(list, 2, "K 150.0", "Deposit", "APPROVED", 0xFF00FF00);
        // The timestamp is checked against the DTO's own created date in the same pattern, since
        // it is the moment of sending and cannot be fixed text.
        Date created = ((TransactionDto) list.getItemAtPosition(2)).getCreated();
        assertEquals(DateFormat.format("E dd MMM yyyy h:mmaa", created).toString(), text(row(list, 2), R.id.transaction_timestamp_text));

        // search by description, then by response-code name, after the debounce
        EditText search = activity.findViewById(R.id.search_edit_text);
        // The list changes only after the debounce, so each search is polled rather than asserted
        // at once; the lower-case query matching "Airtime Payment: MTN" shows that the match
        // ignores case.
        search.setText("airtime");
        waitFor(() -> list.getCount() == 1 && "Airtime Payment: MTN".equals(text(row(list, 0), R.id.transaction_description_text)));
        // "invalid" occurs in no description, only in the withdrawal's result name INVALID
        // ACCOUNT, so a single row proves that the result name is searched too.
        search.setText("invalid");
        waitFor(() -> list.getCount() == 1 && "Withdrawal".equals(text(row(list, 0), R.id.transaction_description_text)));
        search.setText("");
        waitFor(() -> list.getCount() == 3);

        // picked date: transactions made after its start are hidden
        pickDate(activity, 0);
        // All three setup transactions were sent today, after the start of today, so none remains.
        waitFor(() -> list.getCount() == 0);
        assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(),
                ((EditText) activity.findViewById(R.id.date_edit_text)).getText().toString());
        // The start of tomorrow lies after all three, so they all come back.
        pickDate(activity, 1);
        waitFor(() -> list.getCount() == 3);

        // pull to refresh brings a transaction made meanwhile
        send("DEPOSIT", "CREDIT", null, "2000000002", "50.00");
        // The deposit sent just above reaches the open screen only through this refresh.
        pull(activity.findViewById(R.id.pull_to_refresh));
        // Being the newest, the new deposit is row 0, and 50.00 shows as K 50.0.
        waitFor(() -> list.getCount() == 4 && "K 50.0".equals(text(row(list, 0), R.id.transaction_amount_text)));

        // tap: the deposit opens as the RESULT form, whose receipt button writes the PDF
        shadowOf(list).performItemClick(3);
        // Position 3 of the four newest-first rows is the oldest, the setup deposit of 150.00; the
        // click only records the started intent, which is read here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the next activity on its own, so FlowActivity is built from
        // the recorded intent.
        FlowActivity flowActivity = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
        // Runs work posted during setup so the result form is laid out before its texts are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View agentReceipt = find(flowActivity.getWindow().getDecorView(), "Agent Receipt");
        assertTrue(agentReceipt != null && agentReceipt.isShown() && find(flowActivity.getWindow().getDecorView(), "Approved") != null);
        // permissions the agent granted before
        shadowOf(flowActivity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO);
        // The permissions are granted first so the click goes straight to writing; the name
        // pattern below expects the deposit's extendedType and type as sent in setup, CREDIT and
        // DEPOSIT.
        find(flowActivity.getWindow().getDecorView(), "Customer Receipt").performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> downloads.list((dir, name) -> name.startsWith("CREDIT_DEPOSIT_") && name.endsWith(".pdf")).length == 1);

        // a new screen with the back end gone lists every stored transaction
        controller.pause().stop().destroy();
        // The first screen is torn down and the server stopped, so the four rows can only come
        // from what the app kept.
        BackendServer.stop();
        ListView again = Robolectric.buildActivity(TransactionLogActivity.class).setup().get().findViewById(R.id.transactions_list_view);
        waitFor(() -> again.getCount() == 4);
    }

    private static void send(String type, String extendedType, String payee, String account, String amount) {
        // The current key index from DeviceDao selects the future key used to encrypt the PIN
        // block.
        String key = IocUtil.inject(FutureKeyDao.class).getByIndex(IocUtil.inject(DeviceDao.class).getSingle().getCurrentKeyIndex()).getKey();
        Map<String, Object> additionalData = new LinkedHashMap<>();
        additionalData.put("ksn", CryptoUtil.getKsn());
        // The PIN block uses the agent's MSISDN as the account number and PIN 1234, and is
        // 3DES-encrypted under the future key that the KSN's index names.
        additionalData.put("pinBlock", CryptoUtil.encrypt3DesHex(key, CryptoUtil.constructPinBlock(AgentScreens.AGENT, "1234")));
        Map<String, Object> creditAccount = new LinkedHashMap<>();
        creditAccount.put("accountNumber", account);
        // The payee doubles as the product: Bank looks up a PAYMENT's biller by
        // creditAccount.product; for the deposit and the withdrawal it stays null.
        creditAccount.put("product", payee);
        LinkedHashMap<String, Object> request = new LinkedHashMap<>();
        request.put("messageType", "TRANSACTION");
        request.put("type", type);
        request.put("extendedType", extendedType);
        request.put("payee", payee);
        // A BigDecimal from the string keeps the exact value, for example 150.00, with no binary
        // rounding.
        request.put("amount", new BigDecimal(amount));
        request.put("creditAccount", creditAccount);
        // A fresh random reference keeps each of the requests distinct.
        request.put("reference", UUID.randomUUID().toString());
        request.put("msisdn", AgentScreens.AGENT);
        request.put("participantId", "ZAN-AG-0001");
        request.put("currencyCode", "ZMW");
        request.put("additionalData", additionalData);
        // The answer is not checked: Bank stores every non-AUTH request, the declined withdrawal
        // with code 014 included, so all three appear in the list.
        new GenericApiImpl().sendRequest(request, "transaction");
    }

    /**
     * Simulates a downward drag from y 10 to y 1000 at x 100; every event shares one timestamp.
     */
    private static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // 49 moves, y 30, 50, ... 990, in 20 px steps, followed by the release at 1000.
        for (int y = 30; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Robolectric draws no frames, so the spinner's animation is ended as its last frame would
        ReflectionHelpers.<Animation.AnimationListener>getField(view, "mRefreshListener").onAnimationEnd(null);
    }

    /**
     * The date field's click shows DateDialogFragment; idling commits the fragment so that its
     * dialog exists before the lookup by tag.
     */
    private static void pickDate(TransactionLogActivity activity, int daysFromToday) {
        activity.findViewById(R.id.date_edit_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DateDialogFragment.DATE_PICKER_TAG)).getDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, for example the 31st plus 1 day becomes the
        // 1st of the next month.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date's listener apply the filter before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRow(ListView list, int position, String amount, String description, String result, int color) {
        View row = row(list, position);
        assertEquals(amount, text(row, R.id.transaction_amount_text));
        assertEquals(description, text(row, R.id.transaction_description_text));
        assertEquals(result, text(row, R.id.transaction_result));
        assertEquals(color, ((TextView) row.findViewById(R.id.transaction_result)).getCurrentTextColor());
    }

    private static View row(ListView list, int position) {
        // Inflates a fresh row from the adapter (null convertView), so the check does not depend
        // on which rows the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first view, in child order, whose text equals the given
     * text exactly; contentEquals also accepts styled CharSequences. It returns null when no view
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Up to 1000 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms of
     * real time so that background threads progress, about 10 s at most.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the condition turned true; the assert then
        // fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
