/*
 * Robolectric tests that drive the login screen through its fields, button and dialogs, with a
 * local BackendServer started before and stopped after each test. Each test builds the screen with
 * launch, types into fields and clicks, then awaits a condition, because the back end's answers
 * reach the screen only as the main looper is run. The state a test starts from is put into the
 * stores through IocUtil: device keys via withDeviceKeys, or settings, customer status and tokens
 * directly. Dialogs are found by their fragment tag, and the SMS code is read from the server's
 * last message or delivered as an SMS broadcast built by receiveSms.
 */
package com.drabevo.vsuite.android.core.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.android.internal.telephony.GsmAlphabet;
import com.drabevo.vsuite.android.agency.zanaco.activity.ZanacoLoginActivity;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDao;
import com.drabevo.vsuite.android.core.model.dao.CustomerStatusDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogFragment;
import com.drabevo.vsuite.android.core.viewmodel.login.LoginViewModel;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The login jobs through the login screen as the agent uses it, against the back-end
 * stand-in. Agents of stubs/backend/seed.json: 0001 registered (PIN 1234), 0002 pending
 * registration, 0003 pending initial PIN, 0004 unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * MSISDN of the registered agent in international form; tests type it as 0971000001 or
     * 971000001 and then expect this value back, for example as the token's subject.
     */
    private static final String REGISTERED = "260971000001";

    /**
     * The screen under test, set by launch or by a test that builds it from an intent; every view
     * helper reads from it.
     */
    private LoginActivity activity;

    @Before
    public void startStandIn() throws Exception {
        BackendServer.start(BackendServer.PORT);
    }

    @After
    public void stopStandIn() {
        BackendServer.stop();
    }

    @Test
    public void otpTypedInTheManualDialogFetchesTheDeviceKeys() {
        launch();
        type(R.id.textview_login_msisdn, "0971000001");
        click(R.id.button_login);
        // Once the MSISDN is accepted, a dialog tagged DIALOG_OTP waits for the code to arrive by
        // SMS.
        await("wait-for-OTP dialog", () -> message("DIALOG_OTP").equals(activity.getString(R.string.dialog_message_wait_for_otp)));

        // Confirming the waiting dialog switches it to manual entry, which the next await checks
        // by its message.
        dialog("DIALOG_OTP").findViewById(R.id.dialog_confirm_button).performClick();
        await("OTP entry dialog", () -> message("DIALOG_OTP").equals(activity.getString(R.string.dialog_message_enter_otp)));
        ((EditText) dialog("DIALOG_OTP").findViewById(R.id.dialog_edit_text)).setText(otp(REGISTERED));
        // Confirming the typed code fetches the device keys, after which the PIN field is shown.
        dialog("DIALOG_OTP").findViewById(R.id.dialog_confirm_button).performClick();

        awaitPinField();
        assertEquals(10, IocUtil.inject(FutureKeyDao.class).count());
        assertEquals("Enter your PIN", text(R.id.label_login_pin));
        assertEquals("Login", text(R.id.button_login));
    }

    @Test
    public void otpSmsIsReadWithTheOtpSmsRegexSetting() throws Exception {
        // stored by an earlier login on this device: the back end's pattern, a code standing alone
        ApplicationSetting regex = new ApplicationSetting();
        regex.setId("OTP_SMS_REGEX");
        // Matches six digits only with a word boundary on each side, so a longer run of digits is
        // passed over.
        regex.setValue("\\b\\d{6}\\b");
        IocUtil.inject(ApplicationSettingDao.class).replace(regex);
        launch();
        type(R.id.textview_login_msisdn, "971000001");
        click(R.id.button_login);
        // The dialog only has to appear; the code then comes by SMS instead of being typed.
        await("wait-for-OTP dialog", () -> dialog("DIALOG_OTP") != null);

        // a longer number before the code, which only the setting's pattern passes over
        receiveSms("+260211000000", "Ref 2024011508: " + BackendServer.lastSms(REGISTERED));

        awaitPinField();
        // The dialog is gone once the SMS has been read and the keys fetched.
        assertNull(dialog("DIALOG_OTP"));
        assertEquals(10, IocUtil.inject(FutureKeyDao.class).count());
    }

    @Test
    public void pendingRegistrationTakesTheSmsCodeThenAsksForANewPin() {
        // Device keys are set up first, as in every test that starts past the OTP step; this agent
        // is pending registration.
        withDeviceKeys("260971000002");
        launch();
        type(R.id.textview_login_msisdn, "971000002");
        click(R.id.button_login);
        await("Validate button", () -> text(R.id.button_login).equals("Validate"));
        assertEquals("Enter the code sent to you by SMS", text(R.id.label_login_pin));

        // The registration code is the six digits of the last SMS the server sent this agent.
        type(R.id.textview_login_pin, otp("260971000002"));
        click(R.id.button_login);

        await("Set PIN button", () -> text(R.id.button_login).equals("Set PIN"));
        assertEquals("Enter a new PIN", text(R.id.label_login_pin));
        // No warning may come with the move to the Set PIN step.
        assertNull(dialog("DIALOG_WARN"));
    }

    @Test
    public void initialPinIsConfirmedSetAndUsedToLogIn() {
        withDeviceKeys("260971000003");
        // registration completed on this device earlier: its initial PIN token is kept
        CustomerStatus status = new CustomerStatus();
        status.setMsisdn("260971000003");
        status.setRegistered(true);
        status.setPendingInitialPin(true);
        status.setInitialPinToken("initial-pin-token-0003");
        // A stored status pending an initial PIN, with its token, makes the screen open on the Set
        // PIN step, as the next assertion checks.
        IocUtil.inject(CustomerStatusDao.class).replace(status);
        launch();
        assertEquals("Set PIN", text(R.id.button_login));

        // Clicking with the PIN field empty is refused with a warning.
        click(R.id.button_login);
        await("invalid PIN warning", () -> message("DIALOG_WARN").equals("Enter a valid PIN."));

        type(R.id.textview_login_pin, "4321");
        click(R.id.button_login);
        // A valid new PIN must be confirmed in a second dialog.
        await("confirm dialog", () -> dialog("DIALOG_CONFIRM_PIN") != null);
        ((EditText) dialog("DIALOG_CONFIRM_PIN").findViewById(R.id.dialog_edit_text)).setText("4321");
        // Confirming the same PIN sets it and logs in, so home starts with a token whose subject
        // is this agent.
        dialog("DIALOG_CONFIRM_PIN").findViewById(R.id.dialog_confirm_button).performClick();

        awaitHome();
        assertEquals("260971000003", JsonUtil.getJwt().getSub());
    }

    @Test
    public void agentLogsInToTheHomeScreen() {
        withDeviceKeys(REGISTERED);
        // the back end's pattern, fetched before and not changed since
        ApplicationSetting regex = new ApplicationSetting();
        regex.setId("OTP_SMS_REGEX");
        regex.setValue("Code (\\d{6})");
        // Updated one second before the login runs.
        regex.setUpdated(new Date(System.currentTimeMillis() - 1000));
        IocUtil.inject(ApplicationSettingDao.class).replace(regex);
        launch();
        type(R.id.textview_login_msisdn, "0971000001");
        // no PIN yet: the PIN field is asked for, no token
        click(R.id.button_login);
        // The first click only reveals the PIN field; no token is stored yet.
        awaitPinField();
        assertNull(IocUtil.inject(TokenDao.class).getSingle());

        type(R.id.textview_login_pin, "1234");
        click(R.id.button_login);

        // Home starting means login succeeded; the token's claims then name the agent and its
        // participant id.
        Activity home = awaitHome();
        assertEquals(REGISTERED, JsonUtil.getJwt().getSub());
        assertEquals("ZAN-AG-0001", JsonUtil.getJwt().getUser().getParticipantId());
        ListView menu = home.findViewById(R.id.menu_listview);
        assertEquals("Logout", ((MenuItem) menu.getAdapter().getItem(menu.getCount() - 1)).getTitle());
        // The stored pattern keeps its value through the login.
        assertEquals("Code (\\d{6})", IocUtil.inject(ApplicationSettingDao.class).get("OTP_SMS_REGEX").getValue());
    }

    @Test
    public void wrongPinsShowTheAttemptsLeftThenTheAttemptsExceeded() {
        withDeviceKeys(REGISTERED);
        launch();
        type(R.id.textview_login_msisdn, "971000001");
        click(R.id.button_login);
        awaitPinField();
        type(R.id.textview_login_pin, "9999");

        // The same wrong PIN three times: the error counts down from 2 to 1 attempts left, and the
        // third answer is a warning that all are used.
        click(R.id.button_login);
        await("error", () -> message("DIALOG_ERROR").equals("Invalid PIN, You have 2 attempts left"));
        click(R.id.button_login);
        await("error", () -> message("DIALOG_ERROR").equals("Invalid PIN, You have 1 attempts left"));
        click(R.id.button_login);
        await("warning", () -> message("DIALOG_WARN").equals("You have used all your PIN attempts. Contact your bank."));
        // No token is stored after the failed attempts.
        assertNull(IocUtil.inject(TokenDao.class).getSingle());
    }

    @Test
    public void unregisteredAgentIsToldToContactTheBank() {
        withDeviceKeys("260971000004");
        launch();
        type(R.id.textview_login_msisdn, "971000004");
        click(R.id.button_login);

        await("warning", () -> message("DIALOG_WARN").equals("User not registered, contact your bank to register"));
        // For an unregistered agent the PIN field stays hidden and the button keeps its Login
        // label.
        assertEquals(View.GONE, activity.findViewById(R.id.textview_login_pin).getVisibility());
        assertEquals("Login", text(R.id.button_login));
    }

    @Test
    public void invalidMsisdnIsRefusedBeforeAnyRequest() {
        launch();
        type(R.id.textview_login_msisdn, "97100");
        click(R.id.button_login);

        await("warning", () -> message("DIALOG_WARN").equals("Enter a valid mobile number."));
        // No SMS went to the number the five typed digits make with 260 in front, so no OTP
        // request was sent.
        assertNull(BackendServer.lastSms("26097100"));
    }

    @Test
    public void standInNotRunningShowsTheConnectionError() {
        withDeviceKeys(REGISTERED);
        // Stopping the server before the screen starts makes the login request fail to connect.
        BackendServer.stop();
        launch();
        type(R.id.textview_login_msisdn, "971000001");
        click(R.id.button_login);

        await("error", () -> message("DIALOG_ERROR").equals(activity.getString(R.string.user_connect_exception)));
    }

    @Test
    public void expiredTokenOnTheHomeScreenForcesALogoutWithAWarning() {
        Token expired = new Token();
        expired.setToken("expired");
        // Expired one second before home is built.
        expired.setExpiresAt(new Date(System.currentTimeMillis() - 1000));
        IocUtil.inject(TokenDao.class).replace(expired);

        // Home is opened directly with only the expired token stored.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertTrue(home.isFinishing());
        assertEquals(ZanacoLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the intent home sent, so it receives that intent's extras
        // and shows the session-ended warning.
        activity = Robolectric.buildActivity(ZanacoLoginActivity.class, login).setup().get();
        await("warning", () -> message("DIALOG_WARN").equals("Your session has ended. Please log in again."));
    }

    @Test
    public void logoutFromTheMenuClearsTheToken() {
        withDeviceKeys(REGISTERED);
        // Logging in through the view model stores a token without driving the login screen.
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.msisdn.set(REGISTERED);
        viewModel.pin.set("1234");
        viewModel.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.menu_listview);

        // The last menu entry is Logout.
        shadowOf(menu).performItemClick(menu.getCount() - 1);

        assertTrue(home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ZanacoLoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(ZanacoLoginActivity.class, login).setup();
        // The token is checked after the login screen built from the logout intent has been set
        // up.
        assertNull(IocUtil.inject(TokenDao.class).getSingle());
        // the home screen now sends the agent back to login
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new home screen with no token sends the agent back to login with FORCE_LOGOUT set.
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra(LoginActivity.FORCE_LOGOUT, false));
    }

    // ---- the agent's hands and eyes

    private void launch() {
        // setup takes the activity through create, start and resume until visible, so its views
        // can be read and clicked.
        activity = Robolectric.buildActivity(ZanacoLoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper work the click posted before the test looks again.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The dialog showing under the tag, or null.
     */
    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment, a dialog not yet created and a hidden dialog all give null, so
        // callers test presence with one check.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    private String message(String tag) {
        Dialog dialog = dialog(tag);
        // An empty string for no dialog lets await conditions call equals on the result without a
        // null check.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Lets the main looper run the answers of the background work until the condition holds.
     */
    private static void await(String what, BooleanSupplier condition) {
        // Passes the arguments to waitFor in its order, condition first.
        AgentScreens.waitFor(condition, what);
    }

    private void awaitPinField() {
        await("PIN field", () -> activity.findViewById(R.id.textview_login_pin).getVisibility() == View.VISIBLE);
    }

    private Activity awaitHome() {
        // One-element array because the lambda cannot assign a local; the awaited intent is kept
        // in it for the checks below.
        Intent[] home = new Intent[1];
        await("home screen", () -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Home is built from the very intent login started, so it sees the same extras.
        return Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
    }

    /**
     * The code of the stand-in's last SMS to the MSISDN.
     */
    private static String otp(String msisdn) {
        // Takes the first run of six digits in the server's last SMS to the number; the assertion
        // fails the test if there is none.
        Matcher code = Pattern.compile("\\d{6}").matcher(BackendServer.lastSms(msisdn));
        assertTrue(code.find());
        return code.group();
    }

    /**
     * The device holds future keys for the MSISDN.
     */
    private static void withDeviceKeys(String msisdn) {
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.msisdn.set(msisdn);
        // Requesting the OTP makes the server send the SMS whose code fetchKeys then uses, so
        // these calls must run in this order.
        viewModel.requestKeysOtp();
        viewModel.fetchKeys(otp(msisdn));
    }

    /**
     * Android's SMS_RECEIVED broadcast of one SMS-DELIVER PDU (3GPP TS 23.040, GSM 7-bit text).
     */
    private static void receiveSms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        byte[] address = PhoneNumberUtils.networkPortionToCalledPartyBCD(from); // type, then BCD digits
        // Address length counts digits, not bytes: the sender's characters less the leading plus,
        // so a 13-character number gives 12.
        pdu.write(from.length() - 1);
        pdu.write(address, 0, address.length);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit default alphabet
        pdu.write(new byte[]{0x42, 0x10, 0x51, (byte) 0x80, 0x00, 0x00, 0x00}, 0, 7); // 24-01-15 08:00:00
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text); // septet count, then the septets
        pdu.write(userData, 0, userData.length);
        // The PDUs go as an Object array under pdus together with the format extra, the form in
        // which SMS_RECEIVED receivers read them back.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        // Sent through the application so any registered SMS receiver gets it; the await that
        // follows runs the receiver's work.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }
}
