package com.drabevo.vsuite.flow.repo.customer.zanaco;

/**
 * Pays a school's fees by student number; the student's name goes along for the school's records.
 */
public class ZanacoSchoolsFlow extends ZanacoFlow {

    public ZanacoSchoolsFlow(String title, String code, String iconUrl) {
        title(title)
                .iconUrl(iconUrl)
                .steps(entryForm(title,
                        accountNumberField("Student Number", 5, 12),
                        field("Student Name").binding(requestAddDataBinding("STUDENT_NAME")),
                        amountField()));
        payBill(title, code);
    }
}
