package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;

/**
 * API methods for transactions.
 */
public interface TransactionApi {

    /**
     * Retrieve all of the transactions for the current user of the device.
     *
     * @return List of all transactions for the current user.
     */
    PagedContent<TransactionDto> getTransactions();

    /**
     * Sends a transaction to the back end, using the provided URL as the endpoint of this request.
     *
     * @param request Transaction to send.
     * @param url     URL on where the transaction needs to be send.
     * @return Response returned the same variation on the TransactionDto.
     */
    TransactionDto sendTransaction(TransactionDto request, String url);

}
