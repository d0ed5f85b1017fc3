/*
 * Drives login, registration and key provisioning for a phone number (msisdn) and PIN bound from
 * the UI, and stores what it learns through the inherited DAOs. login() runs local checks,
 * refreshes and checks the stored customer status, advances the device's future-key index and
 * sends the PIN encrypted with that key. A successful token is then stored, followed by fetches of
 * settings, customer info and menu and an upload of device details. Keys come from fetchKeys(otp),
 * and the initial PIN token stored by completeRegistration() is used up by setInitialPin(). When
 * Util.simulate() is true, most server calls are skipped or replaced with fixed data.
 */
package com.drabevo.vsuite.android.core.viewmodel.login;

import android.os.Build;
import android.text.TextUtils;

import androidx.databinding.ObservableField;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.AccountDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationMenuDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingsResponseDto;
import com.drabevo.vsuite.android.core.api.dto.CustomerRecordDto;
import com.drabevo.vsuite.android.core.api.dto.DeviceDetailsDto;
import com.drabevo.vsuite.android.core.api.dto.FutureKeyDto;
import com.drabevo.vsuite.android.core.api.dto.MsisdnValidationTokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinResponseDto;
import com.drabevo.vsuite.android.core.api.dto.TokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationResponseDto;
import com.drabevo.vsuite.android.core.exception.AccountLockedException;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.exception.CustomerNotRegisteredException;
import com.drabevo.vsuite.android.core.exception.CustomerPendingInitialPinException;
import com.drabevo.vsuite.android.core.exception.CustomerPendingRegistrationException;
import com.drabevo.vsuite.android.core.exception.InvalidPinException;
import com.drabevo.vsuite.android.core.exception.LoginAttemptsExceededException;
import com.drabevo.vsuite.android.core.exception.MissingPinException;
import com.drabevo.vsuite.android.core.exception.NoFutureKeysException;
import com.drabevo.vsuite.android.core.exception.UserWarningException;
import com.drabevo.vsuite.android.core.model.ApiMapper;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;
import com.drabevo.vsuite.android.core.model.entity.Device;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.CryptoUtil;
import com.drabevo.vsuite.android.core.util.DateUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.StringUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.util.ValidationUtil;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LoginViewModel extends CoreViewModel {
    public final ObservableField<String> msisdn = new ObservableField<>();
    public final ObservableField<String> pin = new ObservableField<>();

    /**
     * Converts the API DTOs into the entities the DAOs store.
     */
    private ApiMapper apiMapper;

    private ApplicationMenuDao applicationMenuDao;

    /**
     * Counts "Invalid PIN" failures for this instance only. It is kept in memory and only ever
     * incremented, so a new view model starts again at zero.
     */
    private int loginAttempts;

    public LoginViewModel() {
        apiMapper = IocUtil.inject(ApiMapper.class);
        applicationMenuDao = IocUtil.inject(ApplicationMenuDao.class);

        loginAttempts = 0;

        // Prefills the number from the saved user; an empty stored number leaves the field unset.
        User user = userDao.getSingle();
        if(user != null) {
            String msisdn = user.getMsisdn();
            if (!TextUtils.isEmpty(msisdn)) {
                this.msisdn.set(msisdn);
            }
        }
    }

    /**
     * Calls validateSavedUser() first, so switching to another number wipes the previous user's
     * data before the server call.
     */
    public ValidationResponseDto completeRegistration() {
        if (Util.simulate())
            // implement for simulation
            return null;

        validateSavedUser();

        ValidationResponseDto validation = getAuthApi().completeRegistration(msisdn.get(), pin.get());

        // On "000" the OTP code from the response becomes the stored initial PIN token that
        // setInitialPin() later sends, and the pending-registration flag is cleared. Any other
        // result leaves the stored status unchanged and is just returned to the caller.
        if (validation != null && "000".equals(validation.getResponseCode())) {
            CustomerStatus status = customerStatusDao.getSingle();
            status.setInitialPinToken(validation.getOtpCode());
            status.setPendingRegistration(false);

            customerStatusDao.replace(status);
        }
        return validation;
    }

    protected void fetchApplicationSettings() {
        List<ApplicationSettingDto> applicationSettingDtos = new LinkedList<>();
        if (!Util.simulate()) {
            // Sends the newest update time among the stored settings with the request.
            Date maxUpdated = applicationSettingDao.getMaxUpdated();
            ApplicationSettingsResponseDto response =
                    getInfoApi().getApplicationSettings(maxUpdated);
            applicationSettingDtos =
                    response != null && response.getApplicationSettings() != null
                            ? response.getApplicationSettings() : new LinkedList<>();
        }

        // Keyed by setting key: if the server repeats a key, the last DTO wins, and insertion
        // order is kept.
        Map<String, ApplicationSetting> applicationSettings = new LinkedHashMap<>();
        for (ApplicationSettingDto applicationSettingDto : applicationSettingDtos) {
            applicationSettings.put(
                    applicationSettingDto.getKey(), apiMapper.map(applicationSettingDto));
        }
        // The hook sees the map before it is stored, so it can add entries. In simulation the map
        // starts empty, so only the defaults the hook adds are written.
        onPersistApplicationSettings(applicationSettings);

        applicationSettingDao.replace(applicationSettings.values().toArray(new ApplicationSetting[]{}));

    }

    private void fetchApplicationMenu(){

        if(Util.simulate())
            return;

        ApplicationMenu applicationMenu = applicationMenuDao.getSingle();

        // Stays empty when no menu is stored; otherwise it is the MD5 of the stored menu data.
        String checksum = "";

        if(applicationMenu != null)
            checksum = StringUtil.getMd5(applicationMenu.getData());

        ApplicationMenuDto response = getInfoApi().getApplicationMenu(checksum);

        // Replaces the stored menu only when the server returns one; a null response keeps the
        // current menu.
        if(response != null){
            applicationMenuDao.clear();
            applicationMenuDao.replace(apiMapper.map(response));
        }
    }

    public void fetchCustomerInfo() {
        CustomerRecordDto customerRecordDto;

        if (Util.simulate()) {
            // Fixed customer data for simulation, built with anonymous subclasses and initializer
            // blocks, with one linked account.
            customerRecordDto = new CustomerRecordDto() {{
                setActive(true);
                setDeviceDetailsRegistered(true);
                setFirstName("Jane");
                setLastName("Doe");
                setLinkedAccounts(new LinkedList<AccountDto>() {{
                    add(new AccountDto() {{
                        setAlias("My spending account");
                        setCurrencyCode("USD");
                        setToken("7a1277f2-6c27-4ce3-8164-987a7f595d2e");
                        setType("00");
                    }});
                }});
                setMsisdn("263700000001");
            }};
        } else {
            customerRecordDto = getCustomerApi().getCustomer();
        }

        // Empties the user table before storing the newly mapped user.
        userDao.clear();

        User user = apiMapper.map(customerRecordDto);

        userDao.replace(user);

    }

    public CustomerStatus fetchCustomerStatus() {
        // With no number entered, no status is looked up and null is returned.
        if (TextUtils.isEmpty(msisdn.get()))
            return null;

        CustomerStatus localCustomerStatus = customerStatusDao.getSingle();

        String initialPinToken = null;

        // A stored status that is past registration but still waiting for its initial PIN is
        // returned as is, without a server call, so its initial PIN token survives.
        if (localCustomerStatus != null
                && !localCustomerStatus.isPendingRegistration()
                && localCustomerStatus.isPendingInitialPin())
            return localCustomerStatus;
        else if (localCustomerStatus != null) {
            // Any other stored status is dropped, but its initial PIN token is kept to be put on
            // the fresh status below.
            initialPinToken = localCustomerStatus.getInitialPinToken();
            customerStatusDao.clear();
        }

        CustomerStatus customerStatus =
                getAuthApi().getCustomerStatus(msisdn.get());

        // retain the locally stored initial PIN token
        customerStatus.setInitialPinToken(initialPinToken);

        // Tags the status with the entered number, which isCustomerStatusValid() later compares
        // against.
        customerStatus.setMsisdn(msisdn.get());
        customerStatusDao.replace(customerStatus);

        return customerStatus;
    }

    public void fetchKeys(String otp) {
        // Checks the OTP length locally before any server call.
        validateOtp(otp);

        MsisdnValidationTokenResponseDto keysResponseDto =
                getAuthApi().validateMsisdnToken(msisdn.get(), otp);

        // The response code is compared case-insensitively; anything other than "000" shows the
        // server's description as a warning, and the stored keys are left as they are.
        if (!"000".equalsIgnoreCase(keysResponseDto.getResponseCode()))
            throw new UserWarningException(keysResponseDto.getDescription());

        // All old keys are removed first, so the stored keys become exactly those in this
        // response.
        futureKeyDao.clear();
        List<FutureKeyDto> keyDtos = keysResponseDto.getFutureKeys();
        for (FutureKeyDto keyDto : keyDtos) {
            FutureKey futureKey = apiMapper.map(keyDto);
            futureKeyDao.replace(futureKey);
        }
    }

    public CustomerStatus getCustomerStatus() {
        return customerStatusDao.getSingle();
    }

    protected String getEncryptedPin() {
        Device device = deviceDao.getSingle();
        // Uses the key at the device's current index, so callers advance the index first and send
        // that same index to the server.
        FutureKey key = futureKeyDao.getByIndex(device.getCurrentKeyIndex());

        // A PIN block built from the number and PIN, encrypted with 3DES and returned as hex.
        String pinBlock = CryptoUtil.constructPinBlock(msisdn.get(), pin.get());

        return CryptoUtil.encrypt3DesHex(key.getKey(), pinBlock);
    }


    public int getLoginAttempts() {
        return loginAttempts;
    }

    public int getMaxLoginAttempts() {
        return ResourceUtil.getInteger(R.integer.max_login_attempts);
    }

    /**
     * Creates the device row if none exists, then moves the index forward within 1..count. For
     * example, with 3 stored keys: 0 becomes 1, 2 becomes 3, and 3 wraps to 0 and becomes 1.
     */
    private void incrementDeviceKeyIndex() {
        Device device = deviceDao.getSingle();
        if(device == null)
            device = new Device();
        int index = device.getCurrentKeyIndex();
        if (index >= futureKeyDao.count())
            index = 0;
        device.setCurrentKeyIndex(index + 1);
        deviceDao.replace(device);
    }

    /**
     * Valid only when a status is stored and it was saved for the number now entered.
     */
    public boolean isCustomerStatusValid(){

        CustomerStatus customerStatus = getCustomerStatus();

        if(customerStatus == null || !customerStatus.getMsisdn().equals(msisdn.get()))
            return false;

        return true;
    }

    public TokenResponseDto login() throws UserWarningException {

        TokenResponseDto tokenResponseDto = null;

        // Simulation makes up a 500-second token after a 100 ms pause and skips every check and
        // server call.
        if (Util.simulate()) {
            tokenResponseDto = new TokenResponseDto();
            tokenResponseDto.setExpiresIn(500L);
            tokenResponseDto.setIssuedAt(DateUtil.epochSecs());
            tokenResponseDto.setTokenKey("simulate");
            tokenResponseDto.setTokenType("simulate");

            Util.sleep(100);
        } else {
            // Order matters: validateSavedUser() may clear the keys before validateFutureKeys()
            // counts them, and fetchCustomerStatus() refreshes the stored status that
            // validateCustomerStatus() reads.
            validateMsisdn();

            validateSavedUser();

            validateFutureKeys();

            fetchCustomerStatus();

            validateCustomerStatus();

            if (TextUtils.isEmpty(pin.get()))
                throw new MissingPinException();

        try {
                // The index is advanced before getEncryptedPin() runs, so each login attempt
                // encrypts with the next key.
                incrementDeviceKeyIndex();
                tokenResponseDto = getAuthApi()
                        .token(msisdn.get(), CryptoUtil.getKsn(), getEncryptedPin());

            } catch (ApiException apiException) {
                // Only errors whose display text is "Invalid PIN" count as attempts; any other
                // ApiException is rethrown unchanged.
                if ("Invalid PIN".equals(apiException.getErrorDisplay())) {

                    loginAttempts++;

                    // For example, with max_login_attempts = 3, the first two wrong PINs raise
                    // InvalidPinException and the third raises LoginAttemptsExceededException.
                    if (loginAttempts >= getMaxLoginAttempts())
                        throw new LoginAttemptsExceededException();
                    else if("005".equals(apiException.getErrorDisplay()))
                        throw new AccountLockedException();
                    else
                        throw new InvalidPinException(apiException.getErrorDisplay());
                } else
                    throw apiException;
            }
        }

        // These steps run in this order in both modes; an exception in one stops the ones after
        // it, and the result of registerDeviceDetails() is ignored.
        saveToken(tokenResponseDto);

        fetchApplicationSettings();

        fetchCustomerInfo();

        fetchApplicationMenu();

        // May as well update device registration
        registerDeviceDetails();

        return tokenResponseDto;
    }

    /**
     * A protected hook that subclasses can override to add their own entries; whatever the map
     * holds when it returns is what gets stored.
     */
    protected void onPersistApplicationSettings(Map<String, ApplicationSetting> applicationSettings) {
        // 6 digit number, used as default when the server does not define the setting, neither
        // now nor in an earlier fetch
        if (!applicationSettings.containsKey("OTP_SMS_REGEX") && applicationSettingDao.get("OTP_SMS_REGEX") == null)
            applicationSettings.put(
                    "OTP_SMS_REGEX",
                    new ApplicationSetting() {{
                                           setId("OTP_SMS_REGEX");
                                           setValue("\\b\\d{6}\\b");
                                       }});
    }

    /**
     * Built from the Build constants. In simulation the unsent DTO is returned; otherwise the
     * server's response is returned.
     */
    protected DeviceDetailsDto registerDeviceDetails() {
        DeviceDetailsDto deviceDetails = new DeviceDetailsDto();
        deviceDetails.setManufacturer(Build.MANUFACTURER);
        deviceDetails.setModel(Build.MODEL);
        deviceDetails.setOs("Android");
        deviceDetails.setOsVersion(Build.VERSION.RELEASE);

        if(Util.simulate())
            return deviceDetails;
        else
            return getCustomerApi().registerDeviceDetails(deviceDetails);
    }

    public ValidationResponseDto requestKeysOtp() {

        // Sends the number to the server without running the local validateMsisdn() check first.
        return getAuthApi().validateMsisdn(msisdn.get());
    }

    /**
     * Drops any earlier token so only the new one is stored.
     */
    private void saveToken(TokenResponseDto tokenResponseDto){
        tokenDao.clear();

        Token token = new Token();

        // The issue and expiry times come from the device clock at save time, not from the
        // response's issuedAt. For example, at 1000 s with expiresIn 500, the token is stored as
        // issued at 1000 and expiring at 1500.
        long epochSecs = DateUtil.epochSecs();
        token.setIssuedAt(DateUtil.from(epochSecs));
        token.setExpiresAt(DateUtil.from(epochSecs + tokenResponseDto.getExpiresIn()));
        token.setToken(tokenResponseDto.getTokenKey());

        tokenDao.replace(token);
    }

    /**
     * Sets the initial PIN using the stored initial PIN token.
     * @return set pin response
     */
    public SetPinResponseDto setInitialPin() {

        if (Util.simulate())
            // implement for simulation
            return null;

        // Fails before the key index moves when no keys are stored.
        validateFutureKeys();

        // advance to the next future key before encrypting the PIN
        incrementDeviceKeyIndex();

        Device device = deviceDao.getSingle();
        if (device == null)
            throw new UserWarningException(
                    ResourceUtil.getString(R.string.user_unhandled_exception));

        // Needs the initial PIN token that completeRegistration() stored.
        CustomerStatus status = customerStatusDao.getSingle();
        if(status == null || TextUtils.isEmpty(status.getInitialPinToken()))
            throw new UserWarningException(
                    ResourceUtil.getString(R.string.user_unhandled_exception));

        // Sends the same key index that getEncryptedPin() used, so both sides pick the same key.
        SetPinResponseDto newPinResponse = getAuthApi().setInitialPin(
                msisdn.get(),
                device.getCurrentKeyIndex(),
                getEncryptedPin(),
                status.getInitialPinToken());

        // On "000" the pending-initial-PIN flag and the token are cleared, so
        // fetchCustomerStatus() no longer returns the stored status early.
        if("000".equals(newPinResponse.getRspCode())) {
            status.setPendingInitialPin(false);
            status.setInitialPinToken(null);
            customerStatusDao.replace(status);
        }

        return newPinResponse;
    }

    /**
     * Checks run in this order and the first failing one decides the exception; a missing status
     * gives a generic warning.
     */
    private void validateCustomerStatus(){
        CustomerStatus status = customerStatusDao.getSingle();
        if (status == null)
            throw new UserWarningException(
                    ResourceUtil.getString(R.string.user_unhandled_exception));
        else if (!status.isRegistered())
            throw new CustomerNotRegisteredException();
        else if (status.isPendingRegistration())
            throw new CustomerPendingRegistrationException();
        else if (status.isPendingInitialPin())
            throw new CustomerPendingInitialPinException();
    }

    private void validateFutureKeys(){
        // Zero stored keys means no PIN can be encrypted, so NoFutureKeysException is raised.
        long futureKeysCount = futureKeyDao.count();

        if(futureKeysCount == 0)
            throw new NoFutureKeysException();
    }

    protected void validateMsisdn() throws UserWarningException {

        // Calls ValidationUtil.digitsOnly with the msisdn_min_length resource.
        if(!ValidationUtil.digitsOnly(
                msisdn.get(),
                ResourceUtil.getInteger(R.integer.msisdn_min_length))){

            throw new UserWarningException(
                    ResourceUtil.getString(R.string.warning_message_invalid_msdisdn));
        }
    }

    private void validateOtp(String otp){
        // Only the length is checked here, against the otp_min_length resource.
        if(otp.length() < ResourceUtil.getInteger(R.integer.otp_min_length))
            throw new UserWarningException(ResourceUtil.getString(R.string.otp_length_warn));
    }

    public void validatePin(){

        // Calls ValidationUtil.digitsOnly with the pin_length resource.
        if(!ValidationUtil.digitsOnly(pin.get(), ResourceUtil.getInteger(R.integer.pin_length))){

            throw new UserWarningException(
                    ResourceUtil.getString(R.string.warning_message_invalid_pin));
        }
    }

    private void validateSavedUser(){
        User user = userDao.getSingle();

        // With no saved user there is nothing to compare, so nothing is cleared.
        if(user == null)
            return;

        // A different number wipes the saved user, the keys and the menu; the customer status and
        // token are left untouched here.
        if(!msisdn.get().equals(userDao.getSingle().getMsisdn())){
            userDao.clear();
            futureKeyDao.clear();
            applicationMenuDao.clear();
        }
    }

}
