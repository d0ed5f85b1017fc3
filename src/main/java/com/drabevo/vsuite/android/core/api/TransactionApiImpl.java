/*
 * Lists the current user's transactions, newest first, and posts transactions to paths given by
 * the caller, using the Jackson builder and the stored bearer token; a 404 throws ApiException.
 * Listing also needs a stored user for its MSISDN, and sending first writes the device serial into
 * the request's additional data.
 */
package com.drabevo.vsuite.android.core.api;

import android.os.Build;

import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Implementation for the API methods for the transaction calls.
 */
public class TransactionApiImpl extends Api implements TransactionApi {

    static Contract contract = builder.build().create(Contract.class);

    @Override
    public PagedContent<TransactionDto> getTransactions() {
        // "created;DESC" asks the back end to order by creation time, newest first; each map entry
        // of the page is converted to TransactionDto.
        return handlePagedContent(contract.getTransactions(getBearerToken(), getAppId(), getUser().getMsisdn(), "created;DESC"),
                TransactionDto.class, OPTION_THROW_ON_404);
    }

    @Override
    public TransactionDto sendTransaction(TransactionDto request, String url) {
        populateDeviceInformation(request);

        return handle(contract.sendTransaction(getBearerToken(), request, url), TransactionDto.class, OPTION_THROW_ON_404);
    }

    private void populateDeviceInformation(TransactionDto request) {
        // On Android 8.0 and later, Build.getSerial needs the READ_PHONE_STATE permission and
        // throws SecurityException without it.
        final String deviceSerial = Build.getSerial();

        // The request must already hold an additionalData map; an existing DEVICE_SERIAL entry is
        // overwritten.
        request.getAdditionalData().put("DEVICE_SERIAL", deviceSerial);
    }

    public interface Contract {

        @GET("transaction")
        Call<PagedContent> getTransactions(@Header("Authorization") String token, @Query("appId") String appId, @Query("msisdn") String msisdn,
                                           @Query("orderBy") String orderBy);

        @POST("{url}")
        Call<TransactionDto> sendTransaction(@Header("Authorization") String token, @Body TransactionDto request, @Path("url") String url);

    }

}
