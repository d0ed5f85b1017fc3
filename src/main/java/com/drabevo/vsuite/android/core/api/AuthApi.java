package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.MsisdnValidationTokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinResponseDto;
import com.drabevo.vsuite.android.core.api.dto.TokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationResponseDto;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;

/**
 * Api for the authentication part of the API.
 */
public interface AuthApi {

    /**
     * Completes the registration process.
     *
     * @param msisdn MSISDN to complete the registration for.
     * @param token  Token received during the validation of the MSISDN.
     * @return Response as to whether the registration has been completed successfully or not.
     */
    ValidationResponseDto completeRegistration(String msisdn, String token);

    /**
     * Retrieve the status of a certain MSISDN.
     *
     * @param msisdn MSISDN to retrieve the status for.
     * @return Result of the status check.
     */
    CustomerStatus getCustomerStatus(String msisdn);

    /**
     * Set the initial PIN.
     *
     * @param msisdn       MSISDN of the user to set the PIN for.
     * @param ksnIndex     Index of the KSN which has been sent to the back end.
     * @param encryptedPin Encrypted PIN to be set.
     * @param token        Token of the registration.
     * @return Response from the set pin request.
     */
    SetPinResponseDto setInitialPin(String msisdn, int ksnIndex, String encryptedPin, String token);

    /**
     * Request a token. Takes in a pre-encrypted pinblock.
     *
     * @param username MSISDN of the user.
     * @param dukptKsn KSN of the used pin block.
     * @param password Pin block.
     * @return The token for the requested pin block.
     */
    TokenResponseDto token(String username, String dukptKsn, String password);

    /**
     * Validates a certain MSISDN and retrieves back an ID to continue the registration.
     *
     * @param msisdn MSISDN to check.
     * @return Details about the result of the MSISDN check.
     */
    ValidationResponseDto validateMsisdn(String msisdn);

    /**
     * Validate an MSISDN together with the token received for it.
     *
     * @param msisdn MSISDN to validate.
     * @param token  Token to validate the MSISDN with.
     * @return Details about the status of the validation.
     */
    MsisdnValidationTokenResponseDto validateMsisdnToken(String msisdn, String token);

}
