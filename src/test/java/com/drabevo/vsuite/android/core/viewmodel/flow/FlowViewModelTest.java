/*
 * Exercises FlowViewModel against BackendServer running in the same JVM; each test starts it and
 * logs in through startBackendAndLogIn, and it is stopped after each test. Flows are put together
 * with FlowBuilder's static helpers and set on a fresh model. The tests then call startFlow,
 * goToNextStep, goToPreviousStep, sendRequest and onSendRequestComplete in the order the screens
 * would, and read the current step, the request map and the recorded step changes. They cover how
 * the step pointer moves into and out of nested step lists, how the flow ends after the last
 * step's success steps, and how captured documents are posted and their ids added to the request.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startBackendAndLogIn;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.field;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.form;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.requestBinding;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.sendRequest;
import static com.drabevo.vsuite.flow.model.flow.FlowBuilder.setViewModelProperties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.Environment;

import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FlowViewModelTest {

    /**
     * Stopping the server after each test means the next test's start begins from a fresh Bank
     * with the seed's state.
     */
    @After
    public void stop() {
        BackendServer.stop();
    }

    /**
     * The step pointer goes into a step's enter steps on the way forward and its return steps on
     * the way back, into a request's fail or success steps, and out of each where it came in.
     */
    @Test
    public void stepPointerEntersAndLeavesEnterReturnFailAndSuccessSteps() throws Exception {
        startBackendAndLogIn();
        FlowViewModel model = new FlowViewModel();
        FlowBuilder.StepBuilder send = sendRequest()
                .onEnterSteps(setViewModelProperties(requestBinding("messageType", "AUTH"), requestBinding("type", "PAYMENT"),
                        requestBinding("creditAccount.product", "BILL_MUSTER")))
                .failSteps(form("Not Found"))
                .successSteps(form("Found"));
        // Adds a return step to the created send step; the RETURNED value asserted at the end can
        // only come from this step, so the test relies on the flow built from send containing this
        // same Step.
        send.create().getOnReturnSteps().add(setViewModelProperties(requestBinding("messageType", "RETURNED")).create());
        model.setFlow(new FlowBuilder().steps(
                form("Customer").fields(field("Customer Number").binding(requestBinding("creditAccount.accountNumber"))),
                send,
                form("Pay")).create());
        List<String> shown = new ArrayList<>();
        // Records each step shown: a form by its title, any other step by its type's name, such as
        // SEND_REQUEST.
        model.setOnStepChangedHandler(() -> shown.add(model.getCurrentStep().is("FORM")
                ? model.getCurrentStep().getForm().getTitle() : model.getCurrentStep().getStepType().toString()));

        model.startFlow();
        // Sets the account number through a dotted path into the request; per the expected list,
        // 999999 leads to the fail steps, and 100200 below leads to the success steps.
        ReflectionUtil.setFieldValue(model, "request.creditAccount.accountNumber", "999999");
        model.goToNextStep();
        // Entering the send step has already run its onEnter setters, so messageType is AUTH
        // before any request is sent.
        assertEquals("AUTH", model.getRequest().get("messageType"));
        model.sendRequest();
        model.onSendRequestComplete();
        // Going back from Not Found leaves the fail steps and lands on Customer; the send step is
        // not shown again on the way back.
        model.goToPreviousStep();
        ReflectionUtil.setFieldValue(model, "request.creditAccount.accountNumber", "100200");
        model.goToNextStep();
        model.sendRequest();
        model.onSendRequestComplete();
        model.goToNextStep();
        // Going back from Pay runs the send step's return steps, which set messageType to
        // RETURNED, and lands on Customer.
        model.goToPreviousStep();

        assertEquals(Arrays.asList("Customer", "SEND_REQUEST", "Not Found", "Customer", "SEND_REQUEST", "Found", "Pay", "Customer"), shown);
        assertEquals("RETURNED", model.getRequest().get("messageType"));
    }

    @Test
    public void successStepsOfTheLastStepEndWithTheFlow() throws Exception {
        startBackendAndLogIn();
        FlowViewModel model = new FlowViewModel();
        // One send step whose onEnter setters fill the whole request, including account 100200, so
        // no form comes before it.
        model.setFlow(new FlowBuilder().steps(sendRequest()
                .onEnterSteps(setViewModelProperties(requestBinding("messageType", "AUTH"), requestBinding("type", "PAYMENT"),
                        requestBinding("creditAccount.product", "BILL_MUSTER"), requestBinding("creditAccount.accountNumber", "100200")))
                .successSteps(form("Found"))).create());

        model.startFlow();
        model.sendRequest();
        model.onSendRequestComplete();
        assertEquals("Found", model.getCurrentStep().getForm().getTitle());

        // Found lies in the success steps of the flow's only and last step, so there is no next
        // step and goToNextStep returns false.
        assertFalse(model.goToNextStep());
    }

    /**
     * Captured documents are posted and their ids put into the request's additionalData, which a
     * request to a resource other than "transaction" does not have beforehand.
     */
    @Test
    public void documentIdsGoWithARequestToAnotherResource() throws Exception {
        startBackendAndLogIn();
        // Writes a three-byte file into the public Pictures directory so the document has real
        // content to post.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{5, 6, 7});
        }
        Document document = new Document();
        document.setId(Uri.fromFile(photo).toString());
        document.setType("NATIONAL_ID_FRONT");
        // Stores the document under its file URI with its type; that type becomes the key in
        // KYC_DOCUMENT_IDS.
        IocUtil.inject(DocumentDao.class).replace(document);
        FlowBuilder.StepBuilder send = sendRequest();
        // Moves the request off its default resource, transaction, to one the server does not
        // route.
        send.create().getSendRequest().setResource("customer/kyc");
        FlowViewModel model = new FlowViewModel();
        model.setFlow(new FlowBuilder().steps(send).create());
        // Links the capture key to the same file URI under which the document was stored.
        model.getDocumentUris().put("customerIDFront", Uri.fromFile(photo));

        // the stand-in serves no such resource
        assertThrows(ApiException.class, model::sendRequest);

        // The document post to admin/document succeeds before the request to customer/kyc falls
        // into the server's default 404. Because of that, additionalData already holds the map of
        // ids keyed by document type when the exception is thrown.
        Map<?, ?> ids = (Map<?, ?>) ((Map<?, ?>) model.getRequest().get("additionalData")).get("KYC_DOCUMENT_IDS");
        // The id the bank assigned to its first stored document must be the one sent for
        // NATIONAL_ID_FRONT.
        assertEquals(BackendServer.bank().documents().get(0).get("id"), ids.get("NATIONAL_ID_FRONT"));
    }
}
