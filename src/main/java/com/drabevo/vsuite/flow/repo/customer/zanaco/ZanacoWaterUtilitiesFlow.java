package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Pays a water utility's bill by the customer's account number there.
 */
public class ZanacoWaterUtilitiesFlow extends ZanacoFlow {

    public ZanacoWaterUtilitiesFlow(String title, String code, String iconUrl) {
        title(title)
                .iconUrl(iconUrl)
                .steps(entryForm(title, accountNumberField("Account Number", 4, 20), amountField()));
        payBill(title, code);
    }
}
