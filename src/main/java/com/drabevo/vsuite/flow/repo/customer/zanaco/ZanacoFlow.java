package com.drabevo.vsuite.flow.repo.customer.zanaco;

import com.drabevo.vsuite.flow.enums.AndroidInputType;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

import java.util.Arrays;

/**
 * Shapes the Zanaco flows share. Each request posts to "transaction" with messageType (AUTH for a
 * look-up, TRANSACTION or MANAGEMENT), type, extendedType, amount, payee, debitAccount or
 * creditAccount (product, accountNumber or msisdn) and additionalData; the agent's encrypted PIN
 * is additionalData.pinBlock, next to the ksn. Billers are told apart by creditAccount.product.
 */
abstract class ZanacoFlow extends FlowBuilder {

    private static final String MOBILE_NUMBER_REGEX = "^(\\+?260|0)?[79][5-7]\\d{7}$";

    static FieldBuilder mobileNumberField(String prompt, BindingBuilder binding) {
        return field(prompt)
                .binding(binding)
                .androidInputType(AndroidInputType.TYPE_CLASS_PHONE)
                .validations(matchesRegex(MOBILE_NUMBER_REGEX).errorText("Invalid mobile number, e.g. 0977123456"));
    }

    /**
     * The customer's number at the biller or bank: creditAccount.accountNumber, digits only.
     */
    static FieldBuilder accountNumberField(String prompt, int minDigits, int maxDigits) {
        return field(prompt)
                .binding(requestBinding("creditAccount.accountNumber"))
                .androidInputType(AndroidInputType.TYPE_CLASS_NUMBER)
                .validations(matchesRegex("^\\d{" + minDigits + "," + maxDigits + "}$")
                        .errorText("Enter " + minDigits + (minDigits == maxDigits ? "" : " to " + maxDigits) + " digits"));
    }

    static FieldBuilder amountField() {
        return field("Amount").type("AMOUNT").binding(requestBinding("amount"));
    }

    static FormBuilder entryForm(String title, FieldBuilder... fields) {
        return form(title).fields(fields).buttons(nextButton());
    }

    static BindingBuilder[] biller(String payee, String product) {
        return new BindingBuilder[]{requestBinding("payee", payee), requestBinding("creditAccount.product", product)};
    }

    /**
     * Sends the view model's request after setting its kind and the given bindings.
     */
    static StepBuilder request(String messageType, String type, String extendedType, String progressMessage, BindingBuilder... bindings) {
        BindingBuilder[] all = Arrays.copyOf(bindings, bindings.length + 3);
        all[bindings.length] = requestBinding("messageType", messageType);
        all[bindings.length + 1] = requestBinding("type", type);
        all[bindings.length + 2] = requestBinding("extendedType", extendedType);
        return sendRequest()
                .progressMessage(progressMessage)
                .onEnterSteps(setViewModelProperties(all));
    }

    /**
     * An AUTH request that looks up what the entry form names; when it fails, its result form leads
     * back to the entry form.
     */
    static StepBuilder lookUp(String type, String extendedType, String progressMessage, BindingBuilder... bindings) {
        return request("AUTH", type, extendedType, progressMessage, bindings)
                .failSteps(resultForm(null));
    }

    static FormBuilder resultForm(String receiptTemplate) {
        FormBuilder form = form()
                .type("RESULT")
                .name("result")
                .fields(
                        field("Reference").binding(responseBinding("reference")),
                        field("Response Description").binding(responseBinding("responseDescription")).maxLines(5),
                        field("Receipt Data")
                                .binding(responseAddDataBinding("RECEIPT_DATA.additionalData"))
                                .maxLines(10)
                                .iterateBindingChildren(true)
                )
                .buttons(exitButton())
                .failButtons(button("Back").back(true));
        if (receiptTemplate != null) {
            form.successButtons(
                    FormBuilder.printReceiptForCustomerButton(receiptTemplate),
                    FormBuilder.printReceiptForAgentButton(receiptTemplate));
        }
        return form;
    }

    /**
     * Confirm form (form "confirmDetails"), the agent's PIN, the request and its result.
     */
    protected void confirmAndSend(StepBuilder request, String receiptTemplate) {
        steps(
                form("Confirm Details")
                        .type("CONFIRM")
                        .buttons(button("Back").back(true), button("Confirm").next(true)),
                form("Agent PIN")
                        .type("PIN")
                        .fields(field("Enter your PIN").type("PIN").binding(requestAddDataBinding("pinBlock")))
                        .buttons(button("Back").back(true)),
                request,
                resultForm(receiptTemplate)
        );
    }

    /**
     * A bill payment to the biller product; payee is the name the transaction log shows.
     */
    protected void payBill(String payee, String product) {
        confirmAndSend(request("TRANSACTION", "PAYMENT", "BILL", "Paying " + payee + "...", biller(payee, product)), "BILL_PAYMENT");
    }
}
