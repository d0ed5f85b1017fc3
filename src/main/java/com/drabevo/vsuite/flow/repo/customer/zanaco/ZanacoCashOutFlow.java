package com.drabevo.vsuite.flow.repo.customer.zanaco;

import com.drabevo.vsuite.flow.enums.AndroidInputType;

/**
 * Cardless withdrawal: the customer has made a withdrawal code on their phone; the agent enters
 * their mobile number, the code and the amount, and pays out the cash.
 */
public class ZanacoCashOutFlow extends ZanacoFlow {

    public ZanacoCashOutFlow() {
        title("Cardless Withdrawal")
                .icon("icon_withdrawal")
                .steps(entryForm("Cardless Withdrawal",
                        mobileNumberField("Customer Mobile Number", requestBinding("debitAccount.msisdn")),
                        field("Withdrawal Code")
                                .binding(requestAddDataBinding("WITHDRAWAL_CODE"))
                                .androidInputType(AndroidInputType.TYPE_CLASS_NUMBER)
                                .requiresConfirm(false)
                                .validations(matchesRegex("^\\d{4,10}$").errorText("Enter the code of 4 to 10 digits")),
                        amountField()));
        confirmAndSend(request("TRANSACTION", "WITHDRAWAL", "CASH_OUT", "Withdrawing..."), "CASH_OUT");
    }
}
