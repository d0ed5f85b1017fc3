package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Buys prepaid electricity for a meter; the back end returns the token in the receipt data and may
 * send it to the customer's mobile number.
 */
public class ZanacoZescoFlow extends ZanacoFlow {

    public ZanacoZescoFlow(String title, String biller, String product, String iconUrl) {
        title(title)
                .iconUrl(iconUrl)
                .steps(entryForm(title,
                        accountNumberField("Meter Number", 11, 13),
                        mobileNumberField("Customer Mobile Number", requestAddDataBinding("MOBILE_NUMBER")).required(false),
                        amountField()));
        payBill(biller, product);
    }
}
