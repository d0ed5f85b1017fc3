/*
 * Implements the registration and login calls of AuthApi on the Gson-based legacyBuilder. Each
 * method fills a request DTO, or query parameters, with the app id and device id from Api and runs
 * the call through handle with OPTION_THROW_ON_404, so a 404 raises ApiException instead of
 * returning null. None of these calls reads the stored token or user, so they work before the user
 * has logged in. Only getCustomerStatus converts its reply, passing the CustomerStatusDto through
 * apiMapper; the others return the reply DTO as received.
 */
package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.CustomerStatusDto;
import com.drabevo.vsuite.android.core.api.dto.MsisdnValidationTokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinRequestDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinResponseDto;
import com.drabevo.vsuite.android.core.api.dto.TokenRequestDto;
import com.drabevo.vsuite.android.core.api.dto.TokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationRequestDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationResponseDto;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class AuthApiImpl extends Api implements AuthApi {

    /**
     * Created once when the class loads and shared by all instances; paths in Contract are
     * relative to the back_end_url resource.
     */
    static Contract contract = legacyBuilder.build().create(Contract.class);

    @Override
    public ValidationResponseDto completeRegistration(final String msisdn, final String token) {
        // Double-brace initialisation makes an anonymous subclass of the DTO; the AuthApiImpl.this
        // qualifier makes the calls go to Api's getters rather than any member of the DTO with the
        // same name.
        return handle(contract.completeRegistration(new ValidationRequestDto() {{
                    setAppId(AuthApiImpl.this.getAppId());
                    setDeviceId(AuthApiImpl.this.getDeviceId());
                    setMsisdn(msisdn);
                    setToken(token);
                }}),
                ValidationResponseDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public CustomerStatus getCustomerStatus(String msisdn) {
        // Because 404 throws, the mapper gets null here only when the reply body was empty.
        return apiMapper.map(handle(contract.getCustomerStatus(getAppId(), getDeviceId(), msisdn), CustomerStatusDto.class, OPTION_THROW_ON_404));
    }

    @Override
    public SetPinResponseDto setInitialPin(final String msisdn, final int ksnIndex, final String encryptedPin, final String token) {
        return handle(contract.setInitialPin(new SetPinRequestDto() {
                    {
                        setAppId(AuthApiImpl.this.getAppId());
                        setDeviceId(AuthApiImpl.this.getDeviceId());
                        setEncryptedPin(encryptedPin);
                        setKsnIndex(ksnIndex);
                        setMsisdn(msisdn);
                        setToken(token);
                    }
                }),
                SetPinResponseDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public TokenResponseDto token(String username, String dukptKsn, String password) {
        // The client id is the app id and the grant type comes from getGrantType; the password is
        // the pin block given by the caller, sent as is.
        final TokenRequestDto request = new TokenRequestDto();
        request.setClientId(getAppId());
        request.setDukptKsn(dukptKsn);
        request.setGrantType(getGrantType());
        request.setPassword(password);
        request.setUsername(username);

        // The reply of the token endpoint is returned as is; storing the token, which
        // getBearerToken later reads, is left to the caller.
        return handle(contract.requestToken(request), TokenResponseDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public ValidationResponseDto validateMsisdn(final String msisdn) {
        final ValidationRequestDto requestDto = new ValidationRequestDto();

        requestDto.setAppId(getAppId());
        requestDto.setDeviceId(getDeviceId());
        requestDto.setMsisdn(msisdn);

        return handle(contract.requestMsisdnValidation(requestDto), ValidationResponseDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public MsisdnValidationTokenResponseDto validateMsisdnToken(final String msisdn, final String token) {
        final ValidationRequestDto requestDto = new ValidationRequestDto();

        requestDto.setAppId(getAppId());
        requestDto.setDeviceId(getDeviceId());
        requestDto.setMsisdn(msisdn);
        requestDto.setToken(token);

        return handle(contract.validateMsisdnToken(requestDto), MsisdnValidationTokenResponseDto.class, OPTION_THROW_ON_404);
    }

    public interface Contract {

        @POST("auth/completeRegistration")
        Call<ValidationResponseDto> completeRegistration(@Body ValidationRequestDto requestDto);

        @GET("auth/customerStatus")
        Call<CustomerStatusDto> getCustomerStatus(@Query("appId") String appId, @Query("deviceId") String deviceId, @Query("msisdn") String msisdn);

        @POST("auth/setInitialPin")
        Call<SetPinResponseDto> setInitialPin(@Body SetPinRequestDto pinChangeRequest);

        @POST("token")
        Call<TokenResponseDto> requestToken(@Body TokenRequestDto request);

        /**
         * Asks the server for an uncompressed reply; since the header is set explicitly, OkHttp
         * does not add its own gzip request for this call.
         */
        @Headers("Accept-Encoding: identity")
        @POST("auth/requestMsisdnValidation")
        Call<ValidationResponseDto> requestMsisdnValidation(@Body ValidationRequestDto requestDto);

        @POST("auth/validateMsisdnToken")
        Call<MsisdnValidationTokenResponseDto> validateMsisdnToken(@Body ValidationRequestDto requestDto);

    }

}
