/*
 * Adapts the inherited sign-up flow for one customer by editing the forms the superclass
 * constructor has already built, rather than defining new forms. The constructor calls super first
 * and then looks up two forms by name. On "enterBasicInformation" it inserts a card-expiry field
 * and replaces prompts, request bindings and regex validations on five existing fields. On
 * "enterFurtherKYCInformation" it adjusts the date-of-birth binding format and the email rules.
 * Every form and field name used here must match one the superclass defines, because each edit is
 * addressed only by that name.
 */
package com.drabevo.vsuite.flow.repo.customer.posb;

import com.drabevo.vsuite.flow.enums.AndroidInputType;
import com.drabevo.vsuite.flow.repo.flows.SignupFlow;
import com.drabevo.vsuite.flow.util.Util;

public class PosbSignupFlow extends SignupFlow {

    public PosbSignupFlow(final String title,
                          final String accountProduct,
                          final boolean includeCard) {
        // Java requires this call first, and it is also what creates the forms that the findForm
        // calls below edit, so no customization can move above it.
        super(title, accountProduct, includeCard);

        // Expiry is placed right after cardNumber and is active only when includeCard is true; it
        // is typed as MM/yy but bound to card.expiry as yyyy-MM-dd. nationalId takes two digits,
        // an optional hyphen, six or seven digits, then a letter and two digits with optional
        // spaces, so "63-1234567 A 12" and "631234567A12" both pass. mobileNumber takes an
        // optional 263 or 0, then 7, one of 7, 8, 1 or 3, then seven digits, as in "0771234567".
        // Names allow 2 to 50 ASCII letters, so "Mary Ann" fails on the space. The card number
        // must be 16 to 25 digits.
        findForm("enterBasicInformation")
                .fieldsAfter("cardNumber",
                        field("Card Expiry eg:MM/YY")
                                .binding(requestBinding(
                                        "card.expiry", Util.dateStringFrom(2019, 12, 12)))
                                .type("DATE")
                                .dateFormat("MM/yy")
                                .bindingDateFormat("yyyy-MM-dd")
                                .active(includeCard))
                .modifyField(
                        "nationalId",
                        (builder) -> builder
                                .prompt("ID Number")
                                .validations(matchesRegex("^\\d{2}-?\\d{6,7}\\s?[a-zA-Z]\\s?\\d{2}$")
                                        .errorText("Wrong format, must match 00-000000 A 00")))
                .modifyField(
                        "mobileNumber",
                        (builder) -> builder
                                .prompt("Mobile Number")
                                .binding(requestAddDataBinding("USER.contactDetail.mobileNumber"))
                                .androidInputType(AndroidInputType.TYPE_CLASS_PHONE)
                                .validations(matchesRegex("^(263|0)?7(7|8|1|3)\\d{7}$")
                                .errorText("Invalid mobile number")))
                .modifyField(
                        "firstName",
                        (builder) -> builder
                                .binding(requestAddDataBinding("USER.firstName"))
                                .validations(
                                        matchesRegex("^[a-zA-Z]{2,50}$").errorText("Enter valid details, minimum of 2 letters and spaces are not required")
                                )
                )
                .modifyField(
                        "lastName",
                        (builder) -> builder
                                .binding(requestAddDataBinding("USER.lastName"))
                                .validations(
                                        matchesRegex("^[a-zA-Z]{2,50}$").errorText("Enter valid details, minimum of 2 letters and spaces are not required")
                                )
                )
                .modifyField(
                        "cardNumber",
                        (builder) -> builder
                                .binding(requestBinding("card.pan"))
                                .validations(
                                        matchesRegex("^[0-9]{16,25}$").errorText("Enter a valid card number, minimum of 16 digits")
                                )
                );

        findForm("enterFurtherKYCInformation")
            .modifyField(
                    "dateOfBirth",
                    (builder) -> builder
                            .bindingDateFormat("yyyy-MM-dd")
            )
            .modifyField(
                    "emailAddress",
                    (builder) -> builder.required(true)
                            .validations(matchesRegex("(^\\s*$|^.*@.*\\..*$)")
                                    .errorText("Invalid email address"))
            );


    }
}
