/*
 * Renders each transaction as a list row showing amount, description, result and timestamp. Item
 * data is replaced wholesale by TransactionLogActivity. Debit detection and descriptions come from
 * TransactionLogViewModel's static helpers.
 */
package com.drabevo.vsuite.android.agency.zanaco.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevo.vsuite.android.agency.zanaco.view_model.TransactionLogViewModel;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.ResponseCode;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;

import java.util.LinkedList;

public class TransactionLogAdapter extends ArrayAdapter<TransactionDto> {

    public TransactionLogAdapter(Context context) {
        // The resource id is 0 because getView inflates its own row layout. The backing list
        // starts empty.
        super(context, 0, new LinkedList<TransactionDto>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. A new row is inflated against the parent without attaching it,
        // as ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    com.drabevo.vsuite.android.agency.zanaco.R.layout.adapter_transaction_log, parent, false);
        }

        TransactionDto transactionDto = getItem(position);
        // The four child views are looked up on every bind, for both new and recycled rows.
        TextView amountTextView = convertView.findViewById(R.id.transaction_amount_text);
        TextView descriptionTextView = convertView.findViewById(R.id.transaction_description_text);
        TextView resultTextView = convertView.findViewById(R.id.transaction_result);
        TextView timestampTextView = convertView.findViewById(R.id.transaction_timestamp_text);

        populateTransactionAmount(amountTextView, transactionDto);
        populateTransactionDescription(descriptionTextView, transactionDto);
        populateTransactionResult(resultTextView, transactionDto);
        populateTransactionTimestamp(timestampTextView, transactionDto);

        return convertView;
    }

    private void populateTransactionAmount(TextView amountTextView, TransactionDto transactionDto) {
        // Example: amount 50 shows "K 50", and a debit transaction shows "- K 50".
        String amount = "K " + transactionDto.getAmount();

        if (TransactionLogViewModel.isDebitTransaction(transactionDto)) {
            amount = "- " + amount;
        }

        amountTextView.setText(amount);
    }

    private void populateTransactionDescription(TextView descriptionTextView, TransactionDto transactionDto) {
        String description = TransactionLogViewModel.getTransactionDescription(transactionDto);
        descriptionTextView.setText(description);
    }

    private void populateTransactionResult(TextView resultTextView, TransactionDto transactionDto) {
        resultTextView.setText(ResponseCode.getName(transactionDto.getResponseCode()));

        // Response code "000", in any case, is shown green and every other code red. Both branches
        // set a colour, so a recycled row never keeps its previous colour.
        if (transactionDto.getResponseCode().equalsIgnoreCase("000")) {
            resultTextView.setTextColor(Color.GREEN);
        } else {
            resultTextView.setTextColor(Color.RED);
        }
    }

    private void populateTransactionTimestamp(TextView timestampTextView, TransactionDto transactionDto) {
        // Pattern: abbreviated weekday, two-digit day, short month name, four-digit year, then
        // 12-hour time with the AM/PM marker.
        String format = "E dd MMM yyyy h:mmaa";
        String date = DateFormat.format(format, transactionDto.getCreated()).toString();
        timestampTextView.setText(date);
    }
}
