/*
 * Checks FlowBuilder, the fluent builder of Flow objects. The tests cover looking up and editing
 * forms by name anywhere in the step tree, value bindings made from other bindings, the click
 * steps of the agent receipt button, and a flow's round trip through JSON. sampleFlow builds a
 * two-step deposit flow, which the tests edit or create: a form, then a send request with onEnter
 * setters and a fail form.
 */
package com.drabevo.vsuite.flow.model.flow;

import com.drabevo.vsuite.flow.util.Util;

import org.junit.Test;

import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FlowBuilderTest {

    /**
     * Step 0 is the Enter Details form whose second field has type AMOUNT; step 1 is the send
     * request whose fail steps hold the RESULT form titled Result.
     */
    private static FlowBuilder sampleFlow() {
        return new FlowBuilder()
                .title("Deposit")
                .steps(
                        form("Enter Details")
                                .fields(
                                        field("Account Number").binding(requestBinding("creditAccount.number")),
                                        field("Amount").type("AMOUNT").binding(requestBinding("amount")))
                                .buttons(nextButton()),
                        sendRequest()
                                .onEnterSteps(setViewModelProperties(
                                        requestBinding("type", "DEPOSIT"),
                                        requestAddDataBinding("CUSTOMER_NAME", responseAddDataBinding("customer.FullName"))))
                                .failSteps(form("Result").type("RESULT").buttons(exitButton())));
    }

    @Test
    public void findsFormsByNameAndEditsThem() {
        // The lookup finds the form created as "Result" from the name "result", even though it
        // sits in the fail steps of the send step.
        FlowBuilder builder = sampleFlow();
        // A form inside the send request's fail steps is found as well.
        builder.findForm("result").title("Done");

        // The edit made through the found form builder must show up in the Flow created
        // afterwards.
        Flow flow = builder.create();
        assertEquals("Done", flow.getSteps().get(1).getSendRequest().getFailSteps().get(0).getForm().getTitle());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownFormNameFails() {
        // An unknown name throws IllegalArgumentException rather than returning null.
        sampleFlow().findForm("nothing");
    }

    @Test
    public void bindingValueBuilderBecomesValueBinding() {
        // A binding builder passed as the value becomes the valueBinding, so value stays null and
        // the path gets the response.additionalData prefix.
        Binding binding = requestAddDataBinding("CUSTOMER_NAME", responseAddDataBinding("customer.FullName")).create();
        assertNull(binding.getValue());
        assertEquals("response.additionalData.customer.FullName", binding.getValueBinding().getPath());
    }

    @Test
    public void receiptButtonDownloadsTheNamedTemplate() {
        Button button = FormBuilder.printReceiptForAgentButton("DEPOSIT").create();
        // Click step 0 sets a view model property to AGENT, and click step 1 downloads the receipt
        // with the given template name.
        Step download = button.getClickSteps().get(1);
        assertTrue(download.is("DOWNLOAD_RECEIPT"));
        assertEquals("DEPOSIT", download.getReceipt().getTemplateName());
        assertEquals("AGENT", button.getClickSteps().get(0).getViewModelPropertySetter().getBindings().get(0).getValue());
    }

    @Test
    public void flowTravelsAsJson() {
        Flow flow = sampleFlow().create();
        String json = Util.toJson(flow);
        Flow read = Util.fromJson(json, Flow.class);

        // Serialising the read flow again gives the same text, so the round trip neither drops nor
        // adds anything.
        assertEquals(json, Util.toJson(read));
        Step send = read.getSteps().get(1);
        assertTrue(send.is("SEND_REQUEST"));
        // Values that sampleFlow never set survive the round trip as well: skipOnReturn is true
        // and the resource is transaction.
        assertTrue(send.isSkipOnReturn());
        assertEquals("transaction", send.getSendRequest().getResource());
        assertEquals("AMOUNT", read.getSteps().get(0).getForm().getFields().get(1).getType());
        // assertSame holds because each enum constant has a single instance, so deserialisation
        // gives back the very FORM constant.
        assertSame(Step.StepType.FORM, read.getSteps().get(0).getStepType());
    }
}
