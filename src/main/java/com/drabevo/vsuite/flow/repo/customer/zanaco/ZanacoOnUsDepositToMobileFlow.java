package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Cash deposit into the account linked to a mobile number (creditAccount.msisdn).
 */
public class ZanacoOnUsDepositToMobileFlow extends ZanacoOnUsDepositFlow {

    public ZanacoOnUsDepositToMobileFlow(String title, String prompt) {
        super(title, mobileNumberField(prompt, requestBinding("creditAccount.msisdn")));
    }
}
