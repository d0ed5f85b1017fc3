/*
 * Builds the Bill Muster payment flow: entry form, a customer look-up, then the shared confirm,
 * PIN, payment and result steps.
 */
package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Pays into a Bill Muster account: an AUTH look-up finds the customer, whose name
 * (additionalData.CUSTOMER_NAME) the agent confirms before paying.
 */
public class ZanacoBillMusterFlow extends ZanacoFlow {

    public ZanacoBillMusterFlow() {
        title("Bill Muster")
                .icon("icon_bill_pay_product")
                .steps(
                        entryForm("Bill Muster", accountNumberField("Customer Number", 4, 20), amountField()),
                        lookUp("PAYMENT", "BILL", "Finding customer...", biller("Bill Muster", "BILL_MUSTER"))
                                .simulateResponseBindings(responseAddDataBinding("CUSTOMER_NAME", "JOHN BANDA"))
                                .successSteps(setViewModelProperties(
                                        requestAddDataBinding("CUSTOMER_NAME", responseAddDataBinding("CUSTOMER_NAME"))))
                );
        // Must come before findForm, which looks up the confirm form that payBill adds through
        // confirmAndSend.
        payBill("Bill Muster", "BILL_MUSTER");
        // Shows the name that the look-up's success step copied into the request, so the agent
        // sees it on the confirm form.
        findForm("confirmDetails").fields(field("Customer Name").binding(requestAddDataBinding("CUSTOMER_NAME")));
    }
}
