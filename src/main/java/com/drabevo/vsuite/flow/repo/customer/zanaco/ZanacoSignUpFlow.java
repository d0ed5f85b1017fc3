package com.drabevo.vsuite.flow.repo.customer.zanaco;

import com.drabevo.vsuite.flow.enums.AndroidInputType;
import com.drabevo.vsuite.flow.enums.transaction.ExtendedTransactionType;

import java.util.Arrays;

/**
 * Account opening. An AUTH look-up by NRC returns the names the registry holds for the customer
 * (additionalData.ENROLLMENT.additionalData.CustomerName), from which the first and last name are
 * picked; then the card is read (includeCard), the ID photographed, the customer signs and
 * consents, and a MANAGEMENT request opens the account of the product (debitAccount.product).
 * The documents are then owned by the new user (additionalData.USER.id).
 */
public class ZanacoSignUpFlow extends ZanacoFlow {

    public ZanacoSignUpFlow(String title, String product, boolean includeCard) {
        String extendedType = includeCard ? ExtendedTransactionType.USER_CARD_ACCOUNT_SIGNUP : ExtendedTransactionType.USER_ACCOUNT_SIGNUP;
        BindingBuilder registeredNames = binding("authResponse.additionalData.ENROLLMENT.additionalData.CustomerName");

        title(title)
                .icon("icon_sign_up")
                .steps(
                        entryForm("Customer Identification",
                                field("NRC Number")
                                        .binding(requestAddDataBinding("USER.nationalId"))
                                        .validations(matchesRegex("^\\d{6}/\\d{2}/\\d$").errorText("Wrong format, must match 000000/00/0")),
                                mobileNumberField("Mobile Number", requestAddDataBinding("USER.mobileNumber"))),
                        lookUp("ADMINISTRATIVE", extendedType, "Searching for customer...", requestBinding("debitAccount.product", product))
                                .simulateResponseBindings(binding("authResponse.additionalData.ENROLLMENT.additionalData.CustomerName",
                                        Arrays.asList("JOHN", "MULENGA", "BANDA"))),
                        entryForm("Customer Details",
                                field("First Name").type("SELECT_LIST").binding(requestAddDataBinding("USER.firstName")).optionsBinding(registeredNames),
                                field("Last Name").type("SELECT_LIST").binding(requestAddDataBinding("USER.lastName")).optionsBinding(registeredNames),
                                field("Date of Birth")
                                        .type("DATE")
                                        .binding(requestAddDataBinding("USER.dateOfBirth"))
                                        .dateFormat("dd/MM/yyyy")
                                        .bindingDateFormat("yyyy-MM-dd")
                                        .validations(beanShellEval("value.before(new Date(now.getYear()-18,now.getMonth(),now.getDate()))")
                                                .errorText("Age must be 18 years or older")),
                                field("Gender")
                                        .type("SELECT_LIST")
                                        .binding(requestAddDataBinding("USER.gender"))
                                        .options(option("Female", "FEMALE"), option("Male", "MALE")),
                                field("Email Address")
                                        .binding(requestAddDataBinding("USER.emailAddress"))
                                        .required(false)
                                        .androidInputType(AndroidInputType.TYPE_CLASS_TEXT | AndroidInputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                                        .validations(matchesRegex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").errorText("Invalid email address")),
                                field("Physical Address").binding(requestAddDataBinding("USER.address")).maxLines(3)),
                        captureExternal().active(includeCard),
                        entryForm("Card Details", field("Card Number").binding(binding("externalResults.panMask")).readOnly())
                                .active(includeCard),
                        entryForm("Capture Customer ID Front",
                                field("Customer ID Front").type("PHOTO").binding(documentBinding("customerIDFront")).documentType("NATIONAL_ID_FRONT")),
                        entryForm("Capture Customer ID Back",
                                field("Customer ID Back").type("PHOTO").binding(documentBinding("customerIDBack")).documentType("NATIONAL_ID_BACK")),
                        entryForm("Customer Consent",
                                field("Customer Signature").type("SIGNATURE").binding(documentBinding("customerSignature")).documentType("SIGNATURE"),
                                field("I, ${java(getFromBindingPath(request.additionalData.USER.firstName))} "
                                        + "${java(getFromBindingPath(request.additionalData.USER.lastName))}, agree to the terms and "
                                        + "conditions of the account and to Zanaco keeping my details")
                                        .type("BOOLEAN")
                                        .binding(requestAddDataBinding("USER.consent")))
                );
        confirmAndSend(request("MANAGEMENT", "ADMINISTRATIVE", extendedType, "Opening account...")
                .successSteps(setDocumentProperties()
                        .ownerId(responseAddDataBinding("USER.id"))
                        .ownerName(responseAddDataBinding("USER.lastName"))
                        .status("PENDING_UPLOAD")), "ACCOUNT_OPENING");
    }
}
