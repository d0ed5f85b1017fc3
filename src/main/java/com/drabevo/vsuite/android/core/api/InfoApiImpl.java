/*
 * Reads the menu, app settings and sync status from the back end, each with the stored bearer
 * token, so every call throws NotAuthenticatedException when no token is stored. The menu uses the
 * Jackson contract, while settings and status use the Gson legacy contract. The menu and settings
 * give null on 404, while the status call throws.
 */
package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.ApplicationMenuDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingsResponseDto;
import com.drabevo.vsuite.android.core.api.dto.UpdateStatusDto;

import java.util.Date;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Implementation for the InfoApi.
 */
public class InfoApiImpl extends Api implements InfoApi {

    static Contract contract = builder.build().create(Contract.class);

    /**
     * The same Contract interface is built on both builders, so each method picks its JSON
     * handling by choosing which instance to call.
     */
    static Contract legacyContract = legacyBuilder.build().create(Contract.class);

    @Override
    public ApplicationMenuDto getApplicationMenu(String currentChecksum) {
        return handle(contract.getApplicationMenu(currentChecksum, getBearerToken()), ApplicationMenuDto.class);
    }

    @Override
    public ApplicationSettingsResponseDto getApplicationSettings(Date lastCheck) {
        // A null lastCheck is sent as 0 epoch milliseconds; a set date sends its getTime value,
        // and the result is boxed to Long for the query parameter.
        long epochMillis = (lastCheck == null ? 0 : lastCheck.getTime());

        return handle(legacyContract.getApplicationSettings(epochMillis, getBearerToken()), ApplicationSettingsResponseDto.class);
    }

    @Override
    public UpdateStatusDto getUpdateStatus() {
        return handle(legacyContract.getUpdateStatus(getBearerToken()), UpdateStatusDto.class, OPTION_THROW_ON_404);
    }

    public interface Contract {

        @GET("info/menu")
        Call<ApplicationMenuDto> getApplicationMenu(@Query("checksum") String currentChecksum, @Header("Authorization") String token);

        @GET("info/appsettings")
        Call<ApplicationSettingsResponseDto> getApplicationSettings(@Query("epochMillis") Long epochMillis, @Header("Authorization") String token);

        @GET("info/syncStatus")
        Call<UpdateStatusDto> getUpdateStatus(@Header("Authorization") String token);

    }

}
