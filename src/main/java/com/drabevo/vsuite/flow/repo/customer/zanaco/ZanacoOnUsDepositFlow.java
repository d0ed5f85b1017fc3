package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Cash deposit into a Zanaco account (creditAccount.accountNumber).
 */
public class ZanacoOnUsDepositFlow extends ZanacoFlow {

    public ZanacoOnUsDepositFlow(String title, String prompt) {
        this(title, accountNumberField(prompt, 6, 20));
    }

    /**
     * Deposit to whatever account the field names.
     */
    protected ZanacoOnUsDepositFlow(String title, FieldBuilder accountField) {
        title(title)
                .icon("icon_deposit")
                .steps(entryForm(title,
                        accountField,
                        field("Depositor Name").binding(requestAddDataBinding("DEPOSITOR_NAME")),
                        amountField()));
        confirmAndSend(request("TRANSACTION", "DEPOSIT", "CREDIT", "Depositing..."), "DEPOSIT");
    }
}
