package com.drabevo.vsuite.android.core.api;

import java.util.LinkedHashMap;

/**
 * API for the requests the flows send to a resource of their choice.
 */
public interface GenericApi {

    /**
     * Posts the data to the endpoint.
     *
     * @param data     Request of the flow.
     * @param endpoint Resource to post to, e.g. "transaction".
     * @return The response as a map.
     */
    LinkedHashMap sendRequest(LinkedHashMap data, String endpoint);

}
