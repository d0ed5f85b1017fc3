package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Pays DSTV Box Office rentals onto a smartcard.
 */
public class ZanacoDstvBoxOfficeFlow extends ZanacoFlow {

    public ZanacoDstvBoxOfficeFlow(String iconUrl) {
        title("Box Office")
                .iconUrl(iconUrl)
                .steps(entryForm("Box Office", ZanacoDstvFlow.smartcardField(), amountField()));
        payBill("DSTV", "BOX_OFFICE");
    }
}
