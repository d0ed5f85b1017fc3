package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Tops up a DSTV (code TOPUP) or GOTV (code GOTV) subscription by smartcard number.
 */
public class ZanacoDstvFlow extends ZanacoFlow {

    public ZanacoDstvFlow(String code, String iconUrl) {
        String name = "TOPUP".equals(code) ? "DSTV" : code;
        title(name)
                .iconUrl(iconUrl)
                .steps(entryForm(name, smartcardField(), amountField()));
        payBill(name, code);
    }

    static FieldBuilder smartcardField() {
        return accountNumberField("Smartcard Number", 10, 12);
    }
}
