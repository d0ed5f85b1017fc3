/*
 * Defines a sign-up flow with these stages: search for the customer, collect extended KYC,
 * confirmation and signature, then submit the account creation to the transaction resource. The
 * constructor assembles the steps through the inherited builder, then edits forms that the base
 * helpers created, finding them by name; those edits therefore have to run after the steps calls.
 * The additional ID count decides how many photo capture forms are appended after the inherited
 * extended information steps.
 */
package com.drabevo.vsuite.flow.repo.customer.mycash;

import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.repo.flows.SignupFlow;
import com.drabevo.vsuite.flow.util.Util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class MyCashSignupFlow extends SignupFlow{
    public MyCashSignupFlow(String title, final String product, boolean withCard, int additionalIdCount) {
        // Sent as extendedType by both the search and the follow-up binding; withCard selects the
        // card variant.
        String extendedType;
        if(withCard) extendedType = "USER_CARD_ACCOUNT_SIGNUP";
        else extendedType = "USER_ACCOUNT_SIGNUP";

        // The search goes out as an AUTH message. On success the request switches to MANAGEMENT
        // and the returned USER.nationalId is copied into the request key that the National Id
        // field binds to. Returning to the step resets it to AUTH, so a repeated search is not
        // sent as MANAGEMENT. The final request succeeds only on responseCode 000; it then marks
        // the documents PENDING_UPLOAD, owned by the returned user id and last name.
        title(title)
            .icon("icon_sign_up")
            .steps(
                basicInformationForm(withCard).onEnterSteps(prefillSignUp().simulateOnly()),
                sendRequest()
                    .progressMessage("Searching for customer...")
                    .onEnterSteps(
                        setViewModelProperties(
                            requestBinding("messageType", "AUTH"),
                            requestBinding("type", "ADMINISTRATIVE"),
                            requestBinding("extendedType", extendedType),
                            requestBinding("debitAccount.product",product)
                        )
                    )
                    .onReturnSteps(setViewModelProperties(requestBinding("messageType", "AUTH")))
                    .successSteps(
                        setViewModelProperties(
                            requestBinding("messageType", "MANAGEMENT"),
                            requestBinding("type", "ADMINISTRATIVE"),
                            requestBinding("extendedType", extendedType),
                            requestAddDataBinding("USER.nationalId", responseAddDataBinding("USER.nationalId"))
                        )
                    )
                    .failSteps(resultForm())
            )
            .steps(extendedInformationForm(additionalIdCount))
            .steps(
                confirmForm(),
                signatureForm(),
                sendRequest()
                    .resource("transaction")
                    .successBinding(responseBinding("responseCode", "000"))
                    .successSteps(
                        setDocumentProperties()
                            .ownerId(responseAddDataBinding("USER.id"))
                            .status("PENDING_UPLOAD")
                            .ownerName(responseAddDataBinding("USER.lastName")))
                    .simulateResponseBindings(
                        responseBinding("responseCode", "000"),
                        responseBinding("additionalData.RECEIPT_DATA.additionalData", new LinkedHashMap<String, Object>()),
                        responseAddDataBinding("RECEIPT_DATA.additionalData.instructions", "A new customer account has been created.\n\n" +
                            "A temporary PIN has been sentto the customer, they should now dial the bank shortcode set their mobile pin.")
                    ),
                resultForm()
            );
        // National id moves from this form to the further KYC form, and the card number becomes
        // optional. An expiry field is added after it that is active only for card sign-ups. The
        // field is shown as yy/MM but stored as yyyy-MM-dd, and it accepts either empty input or
        // two digits, a slash and two digits.
        findForm("enterBasicInformation")
            .removeField("nationalId")
            .modifyField("cardNumber", new FieldBuilder.FieldModifier() {
                @Override
                public void modify(FieldBuilder builder) {
                    builder.required(false);
                }
            })
            .fieldsAfter("cardNumber",
                field("Card Expiry (yy/mm)")
                    .binding(requestBinding("card.expiry", Util.dateStringFrom(2025,12,1)))
                    .type("DATE")
                    .dateFormat("yy/MM")
                    .bindingDateFormat("yyyy-MM-dd")
                    .required(false)
                    .active(withCard)
                    .validations(matchesRegex("^(\\d{2}\\/\\d{2})?$").errorText("Invalid date format, must be yy/mm"))
            );
        // The re-added National Id accepts values such as 12-345678 A 01 or 123456789A01: two
        // digits, an optional dash, six or seven digits, a letter and two digits, with an optional
        // space on each side of the letter.
        findForm("enterFurtherKYCInformation")
            .modifyField("dateOfBirth", new FieldBuilder.FieldModifier() {
                @Override
                public void modify(FieldBuilder builder) {
                    // Evaluated as a BeanShell expression against the entered date. The birth date
                    // must fall strictly before today's day and month 18 years earlier.
                    builder.validations(
                        FlowBuilder.beanShellEval("value.before(new Date(now.getYear()-18,now.getMonth(),now.getDate()))")
                            .errorText("Age must be 18 years or older")
                    );
                }
            })
            .fieldsAfter("gender",
                field("National Id")
                    .name("nationalId")
                    .binding(requestAddDataBinding("USER.nationalId"))
                    .validations(
                        matchesRegex("^\\d{2}-?\\d{6,7}\\s?[a-zA-Z]\\s?\\d{2}$")
                            .errorText("Wrong format, must match 00-000000 A 00")
                    )
            );
        // Relabels the inherited ID capture forms and rebinds their photos to the customerIDFront
        // and customerIDBack document keys, so the captures are stored under these names.
        findForm("captureCustomerNRCFront")
            .title("Capture Customer ID Front")
            .modifyField("customerNRCFront", new FieldBuilder.FieldModifier() {
                @Override
                public void modify(FieldBuilder builder) {
                    builder.prompt("Customer ID Front")
                        .binding(documentBinding("customerIDFront"));
                }
            });
        // Same relabelling and rebinding for the back of the ID.
        findForm("captureCustomerNRCBack")
            .title("Capture Customer ID Back")
            .modifyField("customerNRCBack", new FieldBuilder.FieldModifier() {
                @Override
                public void modify(FieldBuilder builder) {
                    builder.prompt("Customer ID Back")
                        .binding(documentBinding("customerIDBack"));
                }
            });
    }

    /**
     * Appends photo forms to the inherited extended information steps. A count of 0 or less adds
     * none, 1 adds the first form, and 2 or more adds both, so 3 behaves like 2. Both forms store
     * their photo as OTHER_IDENTIFICATION; only the second is marked not required.
     */
    protected StepBuilder[] extendedInformationForm(int additionalIdCount) {
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size and would
        // reject add.
        List<StepBuilder> stepBuilders = new LinkedList<StepBuilder>(Arrays.asList(super.extendedInformationForm()));
        if (additionalIdCount > 0) {
            stepBuilders.add(
                form("Capture Additional ID 1")
                    .fields(field("Additional ID 1")
                        .type("PHOTO")
                        .binding(documentBinding("additionalId1"))
                        .documentType("OTHER_IDENTIFICATION")
                    )
                    .buttons(nextButton())
            );
        }
        if (additionalIdCount > 1) {
            stepBuilders.add(
                form("Capture Additional ID 2")
                    .fields(field("Additional ID 2")
                        .type("PHOTO")
                        .required(false)
                        .binding(documentBinding("additionalId2"))
                        .documentType("OTHER_IDENTIFICATION")
                    )
                    .buttons(nextButton())
            );
        }
        // Passing a zero-length array lets toArray allocate one of the exact size.
        return stepBuilders.toArray(new StepBuilder[0]);
    }
}
