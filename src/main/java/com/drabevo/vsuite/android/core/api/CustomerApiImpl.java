/*
 * Turns each customer call into a Retrofit call on one shared contract and passes it to handle
 * from Api, with the expected result type and the throw-on-404 option. Both calls send the bearer
 * token as the Authorization header and the app id as a query parameter. Device registration also
 * sends the device id as a query parameter and the details as the JSON body.
 */
package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.CustomerRecordDto;
import com.drabevo.vsuite.android.core.api.dto.DeviceDetailsDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Uses the Jackson-based builder; the customer is the one the bearer token names.
 */
public class CustomerApiImpl extends Api implements CustomerApi {

    /**
     * Static, so it is created once when the class loads, from the builder of Api, and every
     * instance shares it.
     */
    static Contract contract = builder.build().create(Contract.class);

    @Override
    public CustomerRecordDto getCustomer() {
        return handle(contract.getCustomer(getBearerToken(), getAppId()), CustomerRecordDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public DeviceDetailsDto registerDeviceDetails(DeviceDetailsDto deviceDetails) {
        return handle(contract.registerDeviceDetails(getBearerToken(), getAppId(), getDeviceId(), deviceDetails), DeviceDetailsDto.class,
                OPTION_THROW_ON_404);
    }

    public interface Contract {

        @GET("customer")
        Call<CustomerRecordDto> getCustomer(@Header("Authorization") String token, @Query("appId") String appId);

        @POST("customer/device")
        Call<DeviceDetailsDto> registerDeviceDetails(@Header("Authorization") String token, @Query("appId") String appId,
                                                     @Query("deviceId") String deviceId, @Body DeviceDetailsDto deviceDetails);

    }

}
