/*
 * Posts map payloads to an endpoint chosen by the caller and carries a customer full name from one
 * reply into a later request. The static fullNameObtainedFromAuth is shared by every instance:
 * resultInterceptor fills it from a reply, and requestInterceptor, on a later request, swaps it
 * into CUSTOMER_NAME when the values differ and then clears it. A reply carrying the name must
 * therefore come before the request that should be rewritten.
 */
package com.drabevo.vsuite.android.core.api;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class GenericApiImpl extends Api implements GenericApi {

    static Contract contract = builder.build().create(Contract.class);

    /**
     * The empty string means that no name is held.
     */
    static String fullNameObtainedFromAuth = "";

    @Override
    public LinkedHashMap sendRequest(LinkedHashMap data, String endpoint) {
        // The reply is read as a plain Object and cast to LinkedHashMap, and a 404 throws;
        // Retrofit encodes @Path values by default, so any slash in endpoint is sent
        // percent-encoded.
        return resultInterceptor((LinkedHashMap) handle(contract.sendTransaction(getBearerToken(), requestInterceptor(data), endpoint), Object.class, OPTION_THROW_ON_404));
    }

    /**
     * Looks for additionalData.customer.FullName and stores it, then returns data unchanged. Each
     * nested level must be a map; a level that is missing or null is passed over.
     */
    private LinkedHashMap resultInterceptor(LinkedHashMap data){
        Log.d("TAG1", "Intercepting Result");
        if(data.get("additionalData") != null){
            LinkedHashMap additional = (LinkedHashMap) data.get("additionalData");
            if(additional.get("customer") != null){
                LinkedHashMap customer = (LinkedHashMap) additional.get("customer");
                if(customer.get("FullName") != null){
                    fullNameObtainedFromAuth = customer.get("FullName").toString();
                }
            }
        }
        return data;
    }

    private LinkedHashMap requestInterceptor(LinkedHashMap data){
        Log.d("TAG1", "Intercepting Request");
        if(data.get("additionalData") != null){
            // FlowViewModel may put a HashMap here, so the request side reads it as a Map.
            Map additional = (Map) data.get("additionalData");
            if(additional.get("CUSTOMER_NAME") != null){
                String value = additional.get("CUSTOMER_NAME").toString();
                // For example, with "BETA" held and a request carrying "ALPHA", the value is
                // replaced by "BETA" and the held name is cleared; when the two are equal, nothing
                // changes and the name is kept.
                if(!fullNameObtainedFromAuth.contentEquals("") && !value.contentEquals(fullNameObtainedFromAuth)){
                    additional.put("CUSTOMER_NAME", fullNameObtainedFromAuth);
                    fullNameObtainedFromAuth = "";
                }
            }
        }
        return data;
    }

    public interface Contract {
        @POST("{url}")
        Call<Object> sendTransaction(@Header("Authorization") String token, @Body Object request, @Path("url") String endpoint);
    }

}
