/*
 * Builds a one-form result screen for a single transaction. On entering the RESULT form, the
 * response, converted to a map, and a success flag are set as view-model properties, and the
 * description and receipt fields read from those bindings. Print buttons are added only when the
 * response's additional data carries a receipt template name. A Back button is always added after
 * them.
 */
package com.drabevo.vsuite.android.agency.zanaco.view_model;

import android.text.format.DateFormat;

import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.util.Util;

import java.util.Map;

class ResultFormFlow extends FlowBuilder {

    public static final String RECEIPT_TEMPLATE_NAME = "RECEIPT_TEMPLATE_NAME";

    public ResultFormFlow(TransactionDto response) {
        // Jackson converts the DTO to a plain map, so the form's bindings can reach its properties
        // by key rather than through getters.
        Map<String, Object> responseMap = Util.getJacksonObjectMapper().convertValue(response, Map.class);
        String description = TransactionLogViewModel.getTransactionDescription(response);
        // The flow title reuses the same description the transaction log shows and searches.
        // responseSuccessful is true only when the response code equals "000", ignoring case.
        title(description)
                .icon("list")
                .steps(
                        form()
                                .type("RESULT")
                                .name("RESULT")
                                .onEnterSteps(
                                        setViewModelProperties(binding("response", responseMap)),
                                        setViewModelProperties(binding("responseSuccessful", "000".equalsIgnoreCase(response.getResponseCode())))
                                )
                                .fields(
                                        field("Processed At")
                                                .value(DateFormat.format("yyyy-MM-dd HH:mm:ss", response.getCreated())),
                                        field("Response Description")
                                                .binding(responseBinding("responseDescription"))
                                                .maxLines(5),
                                        field("Receipt Data")
                                                .binding(responseAddDataBinding("RECEIPT_DATA.additionalData"))
                                                .maxLines(10)
                                                .iterateBindingChildren(true)
                                )
                );

        // Additional data may be absent, so it is checked before the template name is read. A
        // missing key leaves the form without print buttons.
        if (response.getAdditionalData() != null) {
            String receiptTemplateName = (String) response.getAdditionalData().get(RECEIPT_TEMPLATE_NAME);

            if (receiptTemplateName != null) {
                findForm("RESULT")
                        .buttons(
                                FormBuilder.printReceiptForCustomerButton(receiptTemplateName),
                                FormBuilder.printReceiptForAgentButton(receiptTemplateName)
                        );
            }
        }

        // The form is looked up again here so Back is added whether or not the print block ran,
        // and it is added after any print buttons.
        findForm("RESULT")
                .buttons(button("Back")
                        .androidBack(true));
    }
}
