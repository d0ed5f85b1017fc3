/*
 * Drives a configured step flow: each StepPointer is a position in one step list, and the stack of
 * parent pointers lets enter, return, success and fail step lists run nested inside the main list
 * and then hand control back. runCurrentStep decides whether a step is skipped, branches into a
 * sub-list, is executed silently (property setters) or is shown through onStepChangedHandler, and
 * the go/inc/dec methods move the pointer in both directions. Steps read and write the shared
 * request, response, documentUris and externalResults maps through reflective dotted paths.
 * setFlow must be called before startFlow, and a SEND_REQUEST step is expected to call sendRequest
 * and then onSendRequestComplete.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.databinding.ObservableField;

import bsh.EvalError;
import bsh.Interpreter;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.DocumentApi;
import com.drabevo.vsuite.android.core.api.GenericApiImpl;
import com.drabevo.vsuite.android.core.api.dto.ErrorResponseDto;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.GenericDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.CryptoUtil;
import com.drabevo.vsuite.android.core.util.DeviceUtil;
import com.drabevo.vsuite.android.core.util.GzipUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ListUtil;
import com.drabevo.vsuite.android.core.util.LogUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;
import com.drabevo.vsuite.flow.model.flow.Binding;
import com.drabevo.vsuite.flow.model.flow.DocumentPropertySetter;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Option;
import com.drabevo.vsuite.flow.model.flow.Receipt;
import com.drabevo.vsuite.flow.model.flow.SendRequest;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.printing.VelocityReceiptTemplateProcessor;
import com.drabevo.vsuite.flow.printing.file.PdfFileProcessorImpl;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlowViewModel extends CoreViewModel {

    public static final String BLUETOOTH_OUTPUT_STREAM = "BLUETOOTH_OUTPUT_STREAM";
    /**
     * Context key under which downloadReceipt puts the in-memory stream that receives the rendered
     * receipt bytes.
     */
    public static final String BYTE_ARRAY_OUTPUT_STREAM = "BYTE_ARRAY_OUTPUT_STREAM";
    @JsonIgnore
    public final ObservableField<String> msisdn = new ObservableField<>();
    @JsonIgnore
    public boolean includeCapturePin = true;
    private Map<String, Object> additionalData = new LinkedHashMap<>();
    @JsonIgnore
    private ApplicationMenuDao applicationMenuDao = IocUtil.inject(ApplicationMenuDao.class);
    private LinkedHashMap<String, Object> authResponse = new LinkedHashMap<>();
    @JsonIgnore
    private DeviceDao deviceDao = IocUtil.inject(DeviceDao.class);
    @JsonIgnore
    private DocumentDao documentDao = IocUtil.inject(DocumentDao.class);
    private final DocumentApi documentApi = IocUtil.inject(DocumentApi.class);
    /**
     * Maps a caller-chosen key to a document URI whose string form is also the DocumentDao id;
     * sendRequest uploads and removes these entries, setDocumentProperties updates the stored
     * records.
     */
    private Map<String, Uri> documentUris = new LinkedHashMap<>();
    /**
     * Card data captured from an external device or simulation; validateCaptureExternal only
     * checks its "panMask" entry.
     */
    private LinkedHashMap externalResults = new LinkedHashMap();
    @JsonIgnore
    private Flow flow;
    @JsonIgnore
    private FutureKeyDao futureKeyDao = IocUtil.inject(FutureKeyDao.class);
    @JsonIgnore
    private GenericDao genericDao = IocUtil.inject(GenericDao.class);

    /**
     * Set by incStepPointer when a finished enter-step list pops back to its parent, so the parent
     * step's next run does not push the same enter steps again; runCurrentStep clears it.
     */
    private boolean leavingEnterSteps;

    /**
     * Mirror of leavingEnterSteps for return-step lists, set by decStepPointer and cleared by
     * runCurrentStep.
     */
    private boolean leavingReturnSteps;

    @JsonIgnore
    private Runnable onEndFlowHandler;

    @JsonIgnore
    private Runnable onStepChangedHandler;

    /**
     * Request and response are the targets of paths such as "request.card.pan" used by
     * ReflectionUtil, bindings and success checks.
     */
    private LinkedHashMap<String, Object> request = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> response = new LinkedHashMap<>();

    /**
     * Result of the last sendRequest, computed from the step's success binding; it selects success
     * or fail steps and blocks going back from a RESULT form.
     */
    private boolean responseSuccessful;

    @JsonIgnore
    private StepPointer stepPointer;
    @JsonIgnore
    private List<StepPointer> stepPointerStack = new LinkedList<>();
    @JsonIgnore
    private UserDao userDao = IocUtil.inject(UserDao.class);
    /**
     * Field initializers run in declaration order, so userDao is already injected when this reads
     * the single user.
     */
    private User user = userDao.getSingle();

    public FlowViewModel() {
        // The observable is only set when the stored user has a non-empty MSISDN; otherwise it
        // stays null.
        String msisdn = user.getMsisdn();
        if(!TextUtils.isEmpty(msisdn)) {
            this.msisdn.set(msisdn);
        }
    }

    /**
     * Replaces every character whose index lies in panStart..panEnd inclusive with 'X'. With
     * captureFromExternalDevice's arguments (6, length-5) a 16-character "1234567890123456" masks
     * indexes 6 to 11 and gives "123456XXXXXX3456". Null or empty input is returned unchanged, and
     * nothing is masked when panEnd is below panStart.
     */
    private static String maskCardNumber(String pan, int panStart, int panEnd) {
        if (TextUtils.isEmpty(pan))
            return pan;
        StringBuilder stringBuilder = new StringBuilder();
        char ch;
        for (int i = 0; i < pan.length(); i = i + 1) {
            ch = pan.charAt(i);
            if (i >= panStart && i <= panEnd) {
                ch = 'X';
            }
            stringBuilder.append(ch);
        }
        return stringBuilder.toString();
    }

    /**
     * Evaluates the template with each field of the bean available as a script variable named
     * after the field.
     */
    private <T> T beanShellResultWithFields(String template, Object bean) {
        return beanShellResultWithParams(template, ReflectionUtil.getAllFieldValues(bean));
    }

    /**
     * Uses a fresh interpreter per call so no variables leak between evaluations. Any EvalError,
     * while setting variables or evaluating, is logged and turns into a null result; the unchecked
     * cast means a result of the wrong type only fails where the caller uses it.
     */
    private <T> T beanShellResultWithParams(String template, Map<String, Object> params) {
        Interpreter interpreter = new Interpreter();
        try {
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    interpreter.set(entry.getKey(), entry.getValue());
                }
            }
        } catch (EvalError e) {
            Log.e("FlowViewModel", "Error setting parameter on bsh script", e);
            return null;
        }
        try {
            return (T) interpreter.eval(template);
        } catch (EvalError evalError) {
            Log.e("FlowViewModel", "Error evaluating bean shell script");
            return null;
        }
    }

    /**
     * Evaluates the template with the single variable "value" bound to the given object.
     */
    private <T> T beanShellResultWithSingleParam(String template, Object value) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("value", value);
        return beanShellResultWithParams(template, params);
    }

    /**
     * Encrypts the value and stores the hex result at the reflective path; as a side effect
     * getEncryptedPin also writes the KSN into the request.
     */
    public void bindEncryptedPinData(String value, String path) {
        ReflectionUtil.setFieldValue(this, path, getEncryptedPin(value));
    }

    /**
     * Replaces the response with a fixed success code and description, then applies each
     * simulate-response binding by path, so those bindings can overwrite the defaults or fill any
     * other field before the success binding is checked.
     */
    private LinkedHashMap bindSimulatedData(SendRequest sendRequest) {
        response = new LinkedHashMap();

        response.put("responseCode", "000");
        response.put("responseDescription", "Transaction successful");

        if (sendRequest.getSimulateResponseBindings().size() > 0) {
            for (Binding binding : sendRequest.getSimulateResponseBindings()) {
                ReflectionUtil.setFieldValue(this, binding.getPath(), binding.getValue());
            }
        }
        return response;
    }

    /**
     * The new list is marked as enter steps, so when it runs out incStepPointer returns to the
     * parent without advancing and the parent's current step runs again with leavingEnterSteps
     * set.
     */
    public void branchNewSteps(List<Step> steps) {
        stepPointerStack.add(stepPointer);

        stepPointer = new StepPointer(steps);
        stepPointer.setEnterSteps(true);
        runCurrentStep(FlowDirection.NEXT);
    }

    /**
     * Outside simulation mode this does nothing; in simulation it waits briefly and writes a fixed
     * masked PAN so validateCaptureExternal passes.
     */
    public void captureExternal() {
        if (Util.simulateCaptureExternal()) {

            Util.sleep(100);
            /*
             * if adding more properties to the external result, just add them to the hash map like this one..
             */
            externalResults.put("panMask", "412315XXXXXX0043");
        }
    }

    /**
     * Hashtable iteration order is not defined, so when both "panMask" and "maskedPAN" are present
     * either one can be the last match. The masked value is stored under two keys, the unmasked
     * value under "plainMask", and the unmasked value is also written to the request card.
     */
    public void captureFromExternalDevice(Hashtable<String, String> eftData) {
        String key;
        String pan = "";

        //get the pan from eft data; the last matching entry wins.
        Iterator<Map.Entry<String, String>> iterator = eftData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            key = entry.getKey();
            if (TextUtils.equals(key, "panMask") || TextUtils.equals(key, "maskedPAN")) {
                pan = entry.getValue();
            }
        }
        if (TextUtils.isEmpty(pan))
            return;
        String panMask = maskCardNumber(pan, 6, pan.length() - 5);

        externalResults.put("panMask", panMask);
        externalResults.put("PAN_MASK", panMask);

        //adding the plainMask.
        externalResults.put("plainMask", pan);

        //sets the request.card.pan
        ReflectionUtil.setFieldValue(this, "request.card.pan", pan);
    }

    /**
     * Resets per-transaction data only; flow position, authResponse and externalResults are kept.
     */
    private void clearViewModel() {
        documentUris = new LinkedHashMap<>();
        request = new LinkedHashMap<>();
        response = new LinkedHashMap<>();
        responseSuccessful = false;
    }

    /**
     * At index 0 of a nested list the parent pointer is popped. If the nested list held return
     * steps, the parent stays on its current step and leavingReturnSteps stops it from re-entering
     * them; otherwise the call recurses to move back within the parent, possibly popping further.
     * Example: enter steps [A, B] pushed over root index 2; going back from A pops to root index 2
     * and recurses to index 1. Returns false only at index 0 of the root with an empty stack.
     */
    public boolean decStepPointer() {
        if (stepPointer.getPointer() <= 0) {
            if (!ListUtil.isEmpty(stepPointerStack)) {
                final boolean returnSteps = stepPointer.isReturnSteps();
                stepPointer = stepPointerStack.get(stepPointerStack.size() - 1);
                stepPointerStack.remove(stepPointerStack.size() - 1);
                if (returnSteps) {
                    leavingReturnSteps = true;
                    return true;
                }
                return decStepPointer();
            }
            return false;
        }
        stepPointer.setPointer(stepPointer.getPointer() - 1);
        return true;
    }

    public void endFlow() {
        if (onEndFlowHandler != null) {
            onEndFlowHandler.run();
        }
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public LinkedHashMap<String, Object> getAuthResponse() {
        return authResponse;
    }

    /**
     * Paths starting with "db." are read through genericDao and ignore any display template. Other
     * paths are read from this view model, and when a display template is present the script sees
     * the raw value as "value" plus every view-model field by name, and its result replaces the
     * value.
     */
    public Object getBindingValue(Binding binding) {
        if (binding == null) return null;
        if (binding.getPath() == null) return null;
        if (binding.getPath().startsWith("db.")) {
            return genericDao.getFromPath(binding.getPath());
        } else {
            Object value = ReflectionUtil.getFieldValue(this, binding.getPath());
            if (binding.getDisplayTemplate() != null) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("value", value);
                Map<String, Object> viewModelFields = ReflectionUtil.getAllFieldValues(this);
                if (viewModelFields != null) {
                    params.putAll(viewModelFields);
                }
                value = beanShellResultWithParams(binding.getDisplayTemplate(), params);
            }
            return value;
        }
    }

    @JsonIgnore
    public Step getCurrentStep() {
        // Null before setFlow has been called.
        return stepPointer == null ? null : stepPointer.getCurrentStep();
    }

    public Map<String, Uri> getDocumentUris() {
        return documentUris;
    }

    /**
     * Writes a fresh KSN into request.additionalData.ksn on every call, picks the future key at
     * the device's current key index, builds the PIN block from the msisdn field and the clear
     * value, and returns it 3DES-encrypted as hex.
     */
    protected String getEncryptedPin(String clearBlock) {
        ReflectionUtil.setFieldValue(this, "request.additionalData.ksn", CryptoUtil.getKsn());
        FutureKey futureKey = futureKeyDao.getByIndex(deviceDao.getSingle().getCurrentKeyIndex());

        String pinBlock = CryptoUtil.constructPinBlock(msisdn.get(), clearBlock);

        return CryptoUtil.encrypt3DesHex(futureKey.getKey(), pinBlock);
    }

    public Flow getFlow() {
        return flow;
    }

    /**
     * Only the first call has any effect, so a view model runs one flow; it starts at index 0 of
     * the flow's root steps with an empty stack.
     */
    public void setFlow(Flow flow) {
        if (this.flow == null) {
            this.flow = flow;
            stepPointerStack.clear();
            stepPointer = new StepPointer(flow.getSteps());
        }
    }

    /**
     * A LinkedHashMap value yields one option per entry, with the key as prompt and the entry
     * value as value. A List yields one option per non-null item, prompted by the display template
     * evaluated against the item's fields, or by its toString. A null value or any other type
     * gives null rather than an empty list.
     */
    public List<Option> getOptionsBindingValue(Binding binding) {
        Object value = getBindingValue(binding);
        if (value == null) return null;

        List<Option> options = new LinkedList<>();
        if (value instanceof LinkedHashMap) {
            final LinkedHashMap map = (LinkedHashMap) value;
            for (Object key : map.keySet()) {
                Option option = new Option();
                option.setPrompt(key.toString());
                option.setValue(map.get(key));
                options.add(option);
            }
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item == null) continue;

                Option option = new Option();
                option.setValue(item);
                if (binding.getDisplayTemplate() != null) {
                    option.setPrompt((String) beanShellResultWithFields(binding.getDisplayTemplate(), item));
                } else {
                    option.setPrompt(item.toString());
                }
                options.add(option);
            }
        } else {
            return null;
        }
        return options;
    }

    public LinkedHashMap getRequest() {
        return request;
    }

    public LinkedHashMap getResponse() {
        return response;
    }

    /**
     * A stored menu is kept as base64 gzip JSON and wins over the application's built-in main
     * menu, which is used only when none is stored.
     */
    protected MenuItem getRootMenuItem() {
        ApplicationMenu applicationMenu = applicationMenuDao.getSingle();
        MenuItem menuItem = null;
        if (applicationMenu == null) {
            menuItem = CoreApplication.getInstance().getMainMenu();
        } else {
            menuItem = JsonUtil.fromJson(GzipUtil.decompressFromBase64(applicationMenu.getData()), MenuItem.class);
        }
        return menuItem;
    }

    @JsonIgnore
    public List<Step> getSteps() {
        return stepPointer == null ? null : stepPointer.getSteps();
    }

    public User getUser() {
        return user;
    }

    /**
     * Builds the receipt context by a JSON round trip through JsonUtil, so the template gets plain
     * maps and values rather than the view model itself.
     */
    private Map<String, Object> getViewModelMap() {
        return JsonUtil.toMap(JsonUtil.toJson(this));
    }

    public boolean goToNextStep() {
        boolean stepIncremented = incStepPointer();
        // False when no step is left in the current list or in any parent on the stack.
        if (stepIncremented == false) return false;

        runCurrentStep(FlowDirection.NEXT);
        return true;
    }

    public boolean goToPreviousStep() {
        // Going back from a RESULT form is refused after a successful response; after a failed one
        // the response is cleared first. A form with exit-on-back still calls endFlow and then
        // continues with the normal back navigation.
        if (getCurrentStep().is("FORM")) {
            if (getCurrentStep().getForm().is("RESULT")) {
                if (isResponseSuccessful()) {
                    return false;
                } else {
                    response = new LinkedHashMap();
                }
            }

            if (getCurrentStep().getForm().isExitOnBackPressed()) {
                endFlow();
            }
        }

        boolean stepDecremented = decStepPointer();
        if (stepDecremented == false) {
            return false;
        }
        runCurrentStep(FlowDirection.PREVIOUS);
        return true;
    }

    /**
     * Messages are added to the current response: an ApiException supplies its own description and
     * display text, any other exception its message plus a generic localized display text.
     */
    public void handleRequestException(Exception e) {
        if (e instanceof ApiException) {
            response.put("errorMessage", ((ApiException) e).getDescription());
            response.put("displayMessage", ((ApiException) e).getErrorDisplay());
        } else {
            response.put("errorMessage", e.getMessage());
            response.put("displayMessage", ResourceUtil.getString(R.string.user_unhandled_exception));
        }
    }

    /**
     * Mirror of decStepPointer. Example: root [S0, S1] at index 1 with an empty stack gives 2 >= 2
     * and returns false. A one-step success list at index 0 pops to its parent; since it is not an
     * enter-step list the recursion then advances the parent past the send step.
     */
    public boolean incStepPointer() {
        if (stepPointer.getPointer() + 1 >= stepPointer.getSteps().size()) {
            if (!ListUtil.isEmpty(stepPointerStack)) {
                final boolean enterSteps = stepPointer.isEnterSteps();
                stepPointer = stepPointerStack.get(stepPointerStack.size() - 1);
                stepPointerStack.remove(stepPointerStack.size() - 1);
                if (enterSteps) {
                    leavingEnterSteps = true;
                    return true;
                }
                return incStepPointer();
            } else {
                return false;
            }
        }
        stepPointer.setPointer(stepPointer.getPointer() + 1);
        return true;
    }

    /**
     * Returns false only when the field is false and the step has a form of type "PIN"; a step
     * without a form always passes.
     */
    private boolean includeCapturePin(Step step) {
        if (includeCapturePin) return true;

        if (step != null) {
            if (step.getForm() != null) {
                return !TextUtils.equals(step.getForm().getType(), "PIN");
            }
        }
        return includeCapturePin;
    }

    public boolean isResponseSuccessful() {
        return responseSuccessful;
    }

    /**
     * Success and fail lists are pushed without the enter-steps mark, so when they run out the
     * flow continues after the SEND_REQUEST step. With no matching list, or on any other step,
     * this is a plain goToNextStep.
     */
    public boolean onSendRequestComplete() {
        if (getCurrentStep().is("SEND_REQUEST")) {
            SendRequest sendRequest = getCurrentStep().getSendRequest();

            if (isResponseSuccessful() && !ListUtil.isEmpty(sendRequest.getSuccessSteps())) {
                stepPointerStack.add(stepPointer);
                stepPointer = new StepPointer(sendRequest.getSuccessSteps());
                runCurrentStep(FlowDirection.NEXT);
                return true;
            } else if (!isResponseSuccessful() && !ListUtil.isEmpty(sendRequest.getFailSteps())) {
                stepPointerStack.add(stepPointer);
                stepPointer = new StepPointer(sendRequest.getFailSteps());
                runCurrentStep(FlowDirection.NEXT);
                return true;
            }
        }
        return goToNextStep();
    }

    /**
     * Created date and reference are regenerated on every call, with participantReference always a
     * copy of the new reference. msisdn, participantId, application name and currency are only
     * filled when absent, the first two from the JWT. The additional-data map is created if
     * missing, and DEVICE_SERIAL is overwritten each time.
     */
    public void populateDefaultTransactionFields() {

        request.put("created", new Date());
        request.put("reference", UUID.randomUUID().toString());
        request.put("participantReference", request.get("reference"));
        if (!request.containsKey("msisdn")) {
            request.put("msisdn", JsonUtil.getJwt().getSub());
        }
        if (!request.containsKey("participantId")) {
            request.put("participantId", JsonUtil.getJwt().getUser().getParticipantId());
        }
        if (!request.containsKey("originatingApplicationName")) {
            request.put("originatingApplicationName", "vmobile-android-agency");
        }
        if (!request.containsKey("currencyCode")) {
            request.put("currencyCode", ResourceUtil.getString(R.string.default_currency_code));
        }
        Map requestAdditionalData;
        if(request.get("additionalData") == null) {
           requestAdditionalData = new HashMap<>();
        }else{
            requestAdditionalData = (Map) request.get("additionalData");
        }
        requestAdditionalData.put("DEVICE_SERIAL", DeviceUtil.getDeviceId());
        request.put("additionalData",requestAdditionalData);
    }

    /**
     * Looks up the named template in the root menu's receipt templates, renders it through
     * Velocity into an in-memory stream, and writes that stream to a PDF in the public Downloads
     * folder with an optional logo. Throws IllegalStateException for the wrong step type, a
     * missing receipt definition or an unknown or empty template.
     */
    public void downloadReceipt() throws IOException {
        if (!getCurrentStep().is("DOWNLOAD_RECEIPT")) {
            throw new IllegalStateException("Cannot download receipt, wrong step type: " + getCurrentStep().getStepType());
        }
        Receipt receipt = getCurrentStep().getReceipt();
        if (receipt == null) {
            throw new IllegalStateException("Cannot download receipt, missing receipt definition");
        }

        String templateName = receipt.getTemplateName();
        MenuItem menuItem = getRootMenuItem();

        String template = (String) menuItem.getReceiptTemplates().get(templateName);
        if (template == null || template.isEmpty()) {
            throw new IllegalStateException("Cannot download receipt, invalid template name: " + templateName);
        }

        List<String> bytesDirectives = Arrays.asList(
                "com.drabevo.vsuite.flow.printing.directives.row.RowDirective",
                "com.drabevo.vsuite.android.core.bluetooth.printer.velocity.BytesDirective");

        Map<String, Object> velocityProperties = new LinkedHashMap<>();
        velocityProperties.put("runtime.log.logsystem.class",
                "com.drabevo.vsuite.android.core.bluetooth.printer.velocity.VelocityLogger");

        // The context is a copy of the view-model data; the rendered bytes go through the writer
        // below into pdfOutputStream.
        Map<String, Object> context = getViewModelMap();
        //used for retrieving byte array from printed receipt stream
        ByteArrayOutputStream pdfOutputStream = new ByteArrayOutputStream();
        context.put(BYTE_ARRAY_OUTPUT_STREAM, pdfOutputStream);
        OutputStreamWriter writer = new OutputStreamWriter(pdfOutputStream);

        VelocityReceiptTemplateProcessor velocityReceiptTemplateProcessor =
                new VelocityReceiptTemplateProcessor(writer,
                        receipt.getTemplateName(),
                        bytesDirectives,
                        velocityProperties);
        String bitmapDirective = null;
        // MULTILINE makes ^ and $ match at line ends, so the directive must fill a whole line and
        // contain no nested parentheses. The first match is kept, but replaceAll removes every
        // matching line from the template.
        Pattern pattern = Pattern.compile("^#bitmap\\([^()]*\\)$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(template);
        if (matcher.find()) {
            //Extract bitmap directive to process last
            bitmapDirective = matcher.group(0);
            //Remove directive from template
            template = matcher.replaceAll("");
        }
        // Rendering happens after the bitmap line is removed, so Velocity never processes that
        // directive.
        velocityReceiptTemplateProcessor.write(template, context);
        String logoResourcePath = null;
        if (bitmapDirective != null) {
            // Takes the first double-quoted argument: a line #bitmap("logo") yields logo.
            Pattern argumentPattern = Pattern.compile("\\(\"(.*?)\"\\)", Pattern.MULTILINE);
            Matcher argumentMatcher = argumentPattern.matcher(bitmapDirective);
            if (argumentMatcher.find()) {
                logoResourcePath = argumentMatcher.group(1);
            }
        }
        new PdfFileProcessorImpl().printToFile(
                pdfOutputStream,
                getDownloadFilePath(),
                decodeResource(logoResourcePath));
    }

    /**
     * Name is built from the response's extendedType and type plus a minute-precision timestamp,
     * so two downloads of the same types within one minute get the same path.
     */
    private String getDownloadFilePath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String type = (String) response.get("type");
        return path + "/" + (String) response.get("extendedType") + "_" + type + "_" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date()) + ".pdf";
    }

    /**
     * Decodes the drawable, writes it as a quality-100 JPEG to a temp file, reads the file back
     * into memory in 1024-byte chunks and deletes the temp file before returning the bytes.
     */
    private byte[] decodeResource(String resourcePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(ResourceUtil.getResources(), ResourceUtil.getDrawableId(resourcePath));
        File jpgFile = File.createTempFile("logo_resource_path", ".jpg");
        FileOutputStream fileOutputStream = new FileOutputStream(jpgFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();

        InputStream inputStream = new FileInputStream(jpgFile);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // this is storage overwritable buffer
        final int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];

        int n = 0;
        while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, n);
        }

        byteArrayOutputStream.close();
        inputStream.close();
        jpgFile.delete();
        return byteArrayOutputStream.toByteArray();
    }

    private void runCurrentStep(String direction) {
        // Checks run in a fixed order: inactive or simulate-only steps (outside simulation) are
        // skipped first, so they never trigger enter or return steps. Skipping calls the go method
        // for the same direction, which runs the following step, so a run of skipped steps
        // recurses once per step.
        if (!getCurrentStep().isActive() || (getCurrentStep().isSimulateOnly() && !Util.simulate())) {
            if (FlowDirection.NEXT.equals(direction)) {
                goToNextStep();
            }
            if (FlowDirection.PREVIOUS.equals(direction)) {
                goToPreviousStep();
            }
            return;
        }

        if (!includeCapturePin(getCurrentStep())) {
            if (FlowDirection.NEXT.equals(direction)) {
                goToNextStep();
            }
            if (FlowDirection.PREVIOUS.equals(direction)) {
                goToPreviousStep();
            }
            return;
        }

        // Enter steps only run when moving forward and not from inside an enter-step list; after
        // the list ends the parent step is run again, and leavingEnterSteps lets it fall through
        // to normal handling.
        if (FlowDirection.NEXT.equals(direction) && !ListUtil.isEmpty(getCurrentStep().getOnEnterSteps())) {
            if (!stepPointer.isEnterSteps() && !leavingEnterSteps) {
                stepPointerStack.add(stepPointer);

                stepPointer = new StepPointer(getCurrentStep().getOnEnterSteps());
                stepPointer.setEnterSteps(true);
                runCurrentStep(FlowDirection.NEXT);
                return;
            } else {
                leavingEnterSteps = false;
            }
        }

        // Return steps run only when moving back, with leavingReturnSteps playing the same role as
        // leavingEnterSteps.
        if (FlowDirection.PREVIOUS.equals(direction) && !ListUtil.isEmpty(getCurrentStep().getOnReturnSteps())) {
            if (!stepPointer.isReturnSteps() && !leavingReturnSteps) {
                stepPointerStack.add(stepPointer);

                stepPointer = new StepPointer(getCurrentStep().getOnReturnSteps());
                stepPointer.setReturnSteps(true);
                runCurrentStep(FlowDirection.PREVIOUS);
                return;
            } else {
                leavingReturnSteps = false;
            }
        }

        if (FlowDirection.PREVIOUS.equals(direction) && getCurrentStep().isSkipOnReturn()) {
            goToPreviousStep();
            return;
        }

        // Setter steps are applied and passed over in either direction, so going back through them
        // applies their bindings again.
        if (getCurrentStep().is("VIEWMODEL_PROPERTY_SETTER")) {
            setViewModelProperties();
            if (FlowDirection.NEXT.equals(direction)) {
                goToNextStep();
            }
            if (FlowDirection.PREVIOUS.equals(direction)) {
                goToPreviousStep();
            }
            return;
        }

        if (getCurrentStep().is("DOCUMENT_PROPERTY_SETTER")) {
            setDocumentProperties();
            if (FlowDirection.NEXT.equals(direction)) {
                goToNextStep();
            }
            if (FlowDirection.PREVIOUS.equals(direction)) {
                goToPreviousStep();
            }
            return;
        }

        if (onStepChangedHandler != null) {
            onStepChangedHandler.run();
        }
    }

    /**
     * Throws unless the current step is a configured SEND_REQUEST step. Response and success flag
     * are reset first, transaction defaults are filled for the "transaction" resource, then either
     * simulated data is bound or documents are uploaded and the request is sent. The success flag
     * is always recomputed from the success binding at the end.
     */
    public LinkedHashMap sendRequest() {
        if (!getCurrentStep().is("SEND_REQUEST") || getCurrentStep().getSendRequest() == null) {
            throw new RuntimeException("Send request not enabled for this step! Please configure with .sendRequest()");
        }

        SendRequest sendRequest = getCurrentStep().getSendRequest();

        response = new LinkedHashMap();
        responseSuccessful = false;

        if ("transaction".equals(sendRequest.getResource())) {
            populateDefaultTransactionFields();
        }
        if ("transaction".equals(sendRequest.getResource())) {
        }

        if (Util.simulate()) {
            Util.sleep(100);

            bindSimulatedData(sendRequest);
        } else {

            if (!documentUris.isEmpty()) {
                Map referencesToDocumentIds = new LinkedHashMap<>();
                for (Iterator<Map.Entry<String, Uri>> entries = documentUris.entrySet().iterator(); entries.hasNext(); ) {
                    Map.Entry<String, Uri> entry = entries.next();
                    // Each document gets the request reference as owner, "type:owner" as display
                    // name and a pending status before posting.
                    Document document = documentDao.get(entry.getValue().toString());
                    document.setOwnerId((String) request.get("reference"));
                    document.setDisplayName(document.getType() + ":" + document.getOwnerId());
                    document.setStatus("PENDING_UPLOAD");
                    try {
                        Document postedDocument = documentApi.postDocument(document, (uploaded, total) -> {
                            Log.i("DocumentUploadService", "Document upload progress: " + uploaded + ", of: " + total);
                        });
                        if (postedDocument == null) {
                            throw new ApiException(new ErrorResponseDto("An error occurred while uploading the document", "Document processing error"));
                        }
                        // Uploaded ids are keyed by document type, so two documents of the same
                        // type leave only the later id.
                        referencesToDocumentIds.put(postedDocument.getType(), postedDocument.getId());
                        // The local file and record are removed only after the server returned a
                        // document; a failed upload throws ApiException and leaves this and any
                        // later entries in documentUris.
                        deleteFile(Uri.parse(document.getId()));
                        documentDao.delete(document.getId());
                        // Posted and deleted: a send tried again keeps its id in the request and
                        // does not look the document up again.
                        entries.remove();
                    } catch (IOException e) {
                        throw new ApiException(new ErrorResponseDto("An error occurred while uploading the document", "Document processing error"));
                    }
                }
                ReflectionUtil.setFieldValue(this, "request.additionalData.KYC_DOCUMENT_IDS", referencesToDocumentIds);
            }

            response = new GenericApiImpl().sendRequest(request, sendRequest.getResource());
            // For an AUTH response on a BILL_MUSTER credit account, the customer's FullName is
            // copied into additionalData as CUSTOMER_NAME.
            Map creditAccount = (Map) response.get("creditAccount");
            if (creditAccount != null) {
                String product = (String) creditAccount.get("product");
                if (product != null && product.contentEquals("BILL_MUSTER")) {
                    String messageType = (String) response.get("messageType");
                    if ("AUTH".equalsIgnoreCase(messageType)) {
                        Map responseAdditionalData = (Map) response.get("additionalData");
                        Map customer = responseAdditionalData == null ? null : (Map) responseAdditionalData.get("customer");
                        if (customer != null && !customer.isEmpty()) {
                            responseAdditionalData.put("CUSTOMER_NAME", (String) customer.get("FullName"));
                            response.put("additionalData", responseAdditionalData);
                        }
                    }
                }
            }
            String messageType = (String) response.get("messageType");
            // Any AUTH response replaces the saved authResponse, which later steps can still read
            // after response is reset.
            if ("AUTH".equalsIgnoreCase(messageType)) {
                authResponse.clear();
                authResponse.putAll(response);
            }
        }

        // Success means the value at the binding's path equals the binding's expected value; with
        // no success binding the request always counts as failed.
        if (sendRequest.getSuccessBinding() != null) {
            Object successValue = ReflectionUtil.getFieldValue(this, sendRequest.getSuccessBinding().getPath());
            responseSuccessful = ReflectionUtil.equals(successValue, sendRequest.getSuccessBinding().getValue());
        } else {
            responseSuccessful = false;
        }

        return response;
    }

    /**
     * For each document in documentUris, an owner id, owner name or status setter first takes the
     * value at its path and then, if it also has a literal value, that literal wins. A path
     * resolving to null is stored as the text "null". Documents missing from local storage are
     * logged and skipped.
     */
    private void setDocumentProperties() {
        if (getCurrentStep() == null || getCurrentStep().getDocumentPropertySetter() == null) {
            return;
        }

        if (documentUris == null) {
            return;
        }

        DocumentPropertySetter documentPropertySetter = getCurrentStep().getDocumentPropertySetter();

        for (Map.Entry entry : documentUris.entrySet()) {
            Document document = documentDao.get(((Uri) entry.getValue()).toString());
            if (document == null) {
                LogUtil.w("Could not find document in local storage with id " + ((Uri) entry.getValue()).toString());
                continue;
            }

            if (documentPropertySetter.getOwnerId() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getOwnerId().getPath())) {
                    document.setOwnerId(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getOwnerId().getPath())));
                }
                if (documentPropertySetter.getOwnerId().getValue() != null) {
                    document.setOwnerId(String.valueOf(documentPropertySetter.getOwnerId().getValue()));
                }
            }

            if (documentPropertySetter.getOwnerName() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getOwnerName().getPath())) {
                    document.setOwnerName(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getOwnerName().getPath())));
                }
                if (documentPropertySetter.getOwnerName().getValue() != null) {
                    document.setOwnerName(String.valueOf(documentPropertySetter.getOwnerName().getValue()));
                }
            }

            if (documentPropertySetter.getStatus() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getStatus().getPath())) {
                    document.setStatus(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getStatus().getPath())));
                }
                if (documentPropertySetter.getStatus().getValue() != null) {
                    document.setStatus(String.valueOf(documentPropertySetter.getStatus().getValue()));
                }
            }
            documentDao.replace(document);
        }
    }

    public void setOnEndFlowHandler(Runnable onEndFlowHandler) {
        this.onEndFlowHandler = onEndFlowHandler;
    }

    public void setOnStepChangedHandler(Runnable onStepChangedHandler) {
        this.onStepChangedHandler = onStepChangedHandler;
    }

    /**
     * Each binding's target gets either another binding's resolved value (given as the value
     * itself or as valueBinding) or the literal value. Bindings are applied in list order, so a
     * later binding can read what an earlier one wrote.
     */
    private void setViewModelProperties() {
        if (getCurrentStep() == null || getCurrentStep().getViewModelPropertySetter() == null || getCurrentStep().getViewModelPropertySetter().getBindings() == null) {
            return;
        }

        for (Binding binding : getCurrentStep().getViewModelPropertySetter().getBindings()) {
            if (binding.getValue() instanceof Binding) {
                ReflectionUtil.setFieldValue(this, binding.getPath(), getBindingValue((Binding) binding.getValue()));
            } else if (binding.getValueBinding() != null) {
                ReflectionUtil.setFieldValue(this, binding.getPath(), getBindingValue(binding.getValueBinding()));
            } else {
                ReflectionUtil.setFieldValue(this, binding.getPath(), binding.getValue());
            }
        }
    }

    /**
     * setFlow must have been called first, since runCurrentStep reads the current step without a
     * null check.
     */
    public void startFlow() {
        runCurrentStep(FlowDirection.NEXT);
    }

    /**
     * True only when "panMask" is present with a non-null value.
     */
    public boolean validateCaptureExternal() {
        if (externalResults.containsKey("panMask") && externalResults.get("panMask") != null)
            return true;
        return false;
    }

    private void populateDeviceInformation(TransactionDto transactionDto) {
        transactionDto.getAdditionalData().put("DEVICE_SERIAL", Build.getSerial());
    }

    /**
     * Resolves the file from the URI path and tries up to three deletes, one of them through the
     * canonical file. An IOException is only logged, so a failed cleanup does not fail the upload
     * that called it.
     */
    private void deleteFile(Uri documentUri) {
        try {
            File file = new File(documentUri.getPath());

            if (!file.exists()) {
                return;
            }

            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            Log.e("deleteFile", "Exception deleting file", e);
        }
    }

    /**
     * Direction values are compared with equals in runCurrentStep and passed on to the nested
     * calls it makes.
     */
    protected static class FlowDirection {

        protected static final String NEXT = "NEXT";

        protected static final String PREVIOUS = "PREVIOUS";
    }

    /**
     * Index into one step list, starting at 0; the flags tell incStepPointer and decStepPointer
     * whether popping this list should resume the parent's current step instead of moving it.
     */
    private static class StepPointer {

        private boolean enterSteps;

        private int pointer;

        private boolean returnSteps;

        private List<Step> steps = new LinkedList<>();

        public StepPointer(List<Step> steps) {
            this.steps = steps;
        }

        public Step getCurrentStep() {
            return getSteps().get(getPointer());
        }

        public int getPointer() {
            return pointer;
        }

        public void setPointer(int pointer) {
            this.pointer = pointer;
        }

        public List<Step> getSteps() {
            return steps;
        }

        public void setSteps(List<Step> steps) {
            this.steps = steps;
        }

        public boolean isEnterSteps() {
            return enterSteps;
        }

        public void setEnterSteps(boolean enterSteps) {
            this.enterSteps = enterSteps;
        }

        public boolean isReturnSteps() {
            return returnSteps;
        }

        public void setReturnSteps(boolean returnSteps) {
            this.returnSteps = returnSteps;
        }
    }
}
