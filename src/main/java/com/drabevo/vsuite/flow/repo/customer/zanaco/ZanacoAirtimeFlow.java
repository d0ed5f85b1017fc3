package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Airtime for a mobile number on the network whose code is the biller product.
 */
public class ZanacoAirtimeFlow extends ZanacoFlow {

    public ZanacoAirtimeFlow(String title, String code, String iconUrl) {
        title(title)
                .iconUrl(iconUrl)
                .steps(entryForm(title + " Airtime",
                        mobileNumberField("Mobile Number", requestBinding("creditAccount.accountNumber")),
                        amountField()));
        confirmAndSend(request("TRANSACTION", "PAYMENT", "PREPAID", "Buying airtime...", biller(title, code)), "AIRTIME");
    }
}
