package com.drabevo.vsuite.flow.model.flow;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Fluent DSL that builds a Flow. Builders write straight into the beans they wrap, so a form found
 * by name (findForm) can still be changed after it was added, and create() returns the bean.
 * Forms get a name from their title in lower camel case ("Enter Basic Information" gives
 * "enterBasicInformation"), which a later title leaves unchanged.
 */
public class FlowBuilder {

    private final Flow flow = new Flow();

    public FlowBuilder title(String title) {
        flow.setTitle(title);
        return this;
    }

    public FlowBuilder icon(String icon) {
        flow.setIcon(icon);
        return this;
    }

    public FlowBuilder iconUrl(String iconUrl) {
        flow.setIconUrl(iconUrl);
        return this;
    }

    /**
     * Appends the steps after those added before.
     */
    public FlowBuilder steps(StepBuilder... steps) {
        flow.getSteps().addAll(createAll(steps));
        return this;
    }

    /**
     * The first form with the name, depth first through the steps and their enter, return,
     * success and fail steps. Throws IllegalArgumentException when there is none.
     */
    public FormBuilder findForm(String name) {
        Step step = findForm(name, flow.getSteps());
        if (step == null) {
            throw new IllegalArgumentException("No form named " + name);
        }
        return new FormBuilder(step);
    }

    public Flow create() {
        return flow;
    }

    private static Step findForm(String name, List<Step> steps) {
        for (Step step : steps) {
            if (step.getForm() != null && name.equals(step.getForm().getName())) {
                return step;
            }
            Step found = findForm(name, step.getOnEnterSteps());
            if (found == null) found = findForm(name, step.getOnReturnSteps());
            if (found == null && step.getSendRequest() != null) {
                found = findForm(name, step.getSendRequest().getSuccessSteps());
                if (found == null) found = findForm(name, step.getSendRequest().getFailSteps());
            }
            if (found != null) return found;
        }
        return null;
    }

    private static List<Step> createAll(StepBuilder... builders) {
        List<Step> steps = new LinkedList<>();
        for (StepBuilder builder : builders) {
            steps.add(builder.create());
        }
        return steps;
    }

    private static List<Binding> createAll(BindingBuilder... builders) {
        List<Binding> bindings = new LinkedList<>();
        for (BindingBuilder builder : builders) {
            bindings.add(builder.create());
        }
        return bindings;
    }

    private static List<Button> createAll(ButtonBuilder... builders) {
        List<Button> buttons = new LinkedList<>();
        for (ButtonBuilder builder : builders) {
            buttons.add(builder.create());
        }
        return buttons;
    }

    /**
     * "Card Expiry (yy/mm)" gives "cardExpiryYyMm": words of letters and digits, the first with a
     * lower case initial, the others with an upper case one.
     */
    private static String nameOf(String text) {
        StringBuilder name = new StringBuilder();
        for (String word : text.split("[^A-Za-z0-9]+")) {
            if (word.isEmpty()) continue;
            char initial = word.charAt(0);
            name.append(name.length() == 0 ? Character.toLowerCase(initial) : Character.toUpperCase(initial))
                    .append(word.substring(1));
        }
        return name.toString();
    }

    // Steps

    public static FormBuilder form() {
        return new FormBuilder(new Step());
    }

    public static FormBuilder form(String title) {
        return form().name(nameOf(title)).title(title);
    }

    /**
     * Posts the view model's request to the resource "transaction"; succeeds when
     * response.responseCode is "000".
     */
    public static StepBuilder sendRequest() {
        StepBuilder builder = new StepBuilder(Step.StepType.SEND_REQUEST);
        builder.step.setSendRequest(new SendRequest());
        return builder;
    }

    /**
     * Writes each binding's value, or the value its value binding reads, to its path.
     */
    public static StepBuilder setViewModelProperties(BindingBuilder... bindings) {
        StepBuilder builder = new StepBuilder(Step.StepType.VIEWMODEL_PROPERTY_SETTER);
        ViewModelPropertySetter setter = new ViewModelPropertySetter();
        setter.setBindings(createAll(bindings));
        builder.step.setViewModelPropertySetter(setter);
        return builder;
    }

    public static StepBuilder setDocumentProperties() {
        StepBuilder builder = new StepBuilder(Step.StepType.DOCUMENT_PROPERTY_SETTER);
        builder.step.setDocumentPropertySetter(new DocumentPropertySetter());
        return builder;
    }

    /**
     * Reads a card with the external reader; its masked PAN lands in externalResults.panMask and
     * the PAN in request.card.pan.
     */
    public static StepBuilder captureExternal() {
        return new StepBuilder(Step.StepType.CAPTURE_EXTERNAL);
    }

    /**
     * Renders the menu's receipt template of that name to a PDF in Downloads.
     */
    public static StepBuilder downloadReceipt(String templateName) {
        StepBuilder builder = new StepBuilder(Step.StepType.DOWNLOAD_RECEIPT);
        Receipt receipt = new Receipt();
        receipt.setTemplateName(templateName);
        builder.step.setReceipt(receipt);
        return builder;
    }

    // Fields, buttons, options

    public static FieldBuilder field(String prompt) {
        return new FieldBuilder(new Field()).prompt(prompt);
    }

    public static ButtonBuilder button(String prompt) {
        Button button = new Button();
        button.setPrompt(prompt);
        return new ButtonBuilder(button);
    }

    /**
     * Validates the form's fields and moves on.
     */
    public static ButtonBuilder nextButton() {
        return button("Next").next(true);
    }

    public static ButtonBuilder exitButton() {
        return button("Exit").exit(true);
    }

    public static Option option(String prompt, Object value) {
        Option option = new Option();
        option.setPrompt(prompt);
        option.setValue(value);
        return option;
    }

    // Bindings

    public static BindingBuilder binding(String path) {
        Binding binding = new Binding();
        binding.setPath(path);
        return new BindingBuilder(binding);
    }

    /**
     * A BindingBuilder as value becomes the value binding: the value is read from its path when
     * the binding is applied.
     */
    public static BindingBuilder binding(String path, Object value) {
        BindingBuilder builder = binding(path);
        if (value instanceof BindingBuilder) {
            builder.binding.setValueBinding(((BindingBuilder) value).create());
        } else {
            builder.binding.setValue(value);
        }
        return builder;
    }

    public static BindingBuilder requestBinding(String path) {
        return binding("request." + path);
    }

    public static BindingBuilder requestBinding(String path, Object value) {
        return binding("request." + path, value);
    }

    public static BindingBuilder requestAddDataBinding(String path) {
        return binding("request.additionalData." + path);
    }

    public static BindingBuilder requestAddDataBinding(String path, Object value) {
        return binding("request.additionalData." + path, value);
    }

    public static BindingBuilder responseBinding(String path) {
        return binding("response." + path);
    }

    public static BindingBuilder responseAddDataBinding(String path) {
        return binding("response.additionalData." + path);
    }

    public static BindingBuilder responseAddDataBinding(String path, Object value) {
        return binding("response.additionalData." + path, value);
    }

    /**
     * Where a PHOTO or SIGNATURE field keeps the Uri of its captured document.
     */
    public static BindingBuilder documentBinding(String path) {
        return binding("documentUris." + path);
    }

    // Validations

    /**
     * The whole value's text must match the regular expression.
     */
    public static FieldValidationBuilder matchesRegex(String regex) {
        return new FieldValidationBuilder("REGEX", regex);
    }

    /**
     * The BeanShell script, given "value" and "now", must give true.
     */
    public static FieldValidationBuilder beanShellEval(String script) {
        return new FieldValidationBuilder("BEANSHELL_EVAL", script);
    }

    /**
     * Builds a step of one type. Steps other than forms and view model setters are passed over
     * when the flow goes back; a setter runs again, so one in onReturnSteps acts on the way back.
     */
    public static class StepBuilder {

        protected final Step step;

        public StepBuilder(Step.StepType stepType) {
            this(new Step());
            step.setStepType(stepType);
            step.setSkipOnReturn(stepType != Step.StepType.FORM && stepType != Step.StepType.VIEWMODEL_PROPERTY_SETTER);
        }

        StepBuilder(Step step) {
            this.step = step;
        }

        public StepBuilder active(boolean active) {
            step.setActive(active);
            return this;
        }

        public StepBuilder onEnterSteps(StepBuilder... steps) {
            step.getOnEnterSteps().addAll(createAll(steps));
            return this;
        }

        // SEND_REQUEST

        public StepBuilder progressMessage(String progressMessage) {
            step.getSendRequest().setProgressMessage(progressMessage);
            return this;
        }

        public StepBuilder successSteps(StepBuilder... steps) {
            step.getSendRequest().getSuccessSteps().addAll(createAll(steps));
            return this;
        }

        public StepBuilder failSteps(StepBuilder... steps) {
            step.getSendRequest().getFailSteps().addAll(createAll(steps));
            return this;
        }

        /**
         * Values written into the view model in place of a back end response when simulating.
         */
        public StepBuilder simulateResponseBindings(BindingBuilder... bindings) {
            step.getSendRequest().getSimulateResponseBindings().addAll(createAll(bindings));
            return this;
        }

        // DOCUMENT_PROPERTY_SETTER

        public StepBuilder ownerId(BindingBuilder ownerId) {
            step.getDocumentPropertySetter().setOwnerId(ownerId.create());
            return this;
        }

        public StepBuilder ownerName(BindingBuilder ownerName) {
            step.getDocumentPropertySetter().setOwnerName(ownerName.create());
            return this;
        }

        public StepBuilder status(String status) {
            Binding binding = new Binding();
            binding.setValue(status);
            step.getDocumentPropertySetter().setStatus(binding);
            return this;
        }

        public Step create() {
            return step;
        }
    }

    /**
     * Builds a FORM step; a form is of type ENTRY unless set.
     */
    public static class FormBuilder extends StepBuilder {

        private final Form form;

        FormBuilder(Step step) {
            super(step);
            step.setStepType(Step.StepType.FORM);
            if (step.getForm() == null) {
                step.setForm(new Form());
            }
            form = step.getForm();
        }

        /**
         * Downloads the named receipt as the customer's copy: additionalData.receiptCopy is
         * "CUSTOMER" while the template renders.
         */
        public static ButtonBuilder printReceiptForCustomerButton(String templateName) {
            return receiptButton("Customer Receipt", "CUSTOMER", templateName);
        }

        /**
         * As printReceiptForCustomerButton, with additionalData.receiptCopy "AGENT".
         */
        public static ButtonBuilder printReceiptForAgentButton(String templateName) {
            return receiptButton("Agent Receipt", "AGENT", templateName);
        }

        private static ButtonBuilder receiptButton(String prompt, String copy, String templateName) {
            return button(prompt).clickSteps(
                    setViewModelProperties(binding("additionalData.receiptCopy", copy)),
                    downloadReceipt(templateName));
        }

        @Override
        public FormBuilder active(boolean active) {
            super.active(active);
            return this;
        }

        @Override
        public FormBuilder onEnterSteps(StepBuilder... steps) {
            super.onEnterSteps(steps);
            return this;
        }

        /**
         * ENTRY, CONFIRM, PIN or RESULT.
         */
        public FormBuilder type(String type) {
            form.setType(type);
            return this;
        }

        public FormBuilder name(String name) {
            form.setName(name);
            return this;
        }

        public FormBuilder title(String title) {
            form.setTitle(title);
            return this;
        }

        /**
         * Appends the fields.
         */
        public FormBuilder fields(FieldBuilder... fields) {
            form.getFields().addAll(createFields(fields));
            return this;
        }

        /**
         * Appends the buttons.
         */
        public FormBuilder buttons(ButtonBuilder... buttons) {
            form.getButtons().addAll(createAll(buttons));
            return this;
        }

        /**
         * Buttons a RESULT form shows after the others when the request succeeded.
         */
        public FormBuilder successButtons(ButtonBuilder... buttons) {
            form.getSuccessButtons().addAll(createAll(buttons));
            return this;
        }

        /**
         * Buttons a RESULT form shows after the others when the request failed.
         */
        public FormBuilder failButtons(ButtonBuilder... buttons) {
            form.getFailButtons().addAll(createAll(buttons));
            return this;
        }

        private static List<Field> createFields(FieldBuilder... builders) {
            List<Field> fields = new LinkedList<>();
            for (FieldBuilder builder : builders) {
                fields.add(builder.create());
            }
            return fields;
        }
    }

    /**
     * Builds a field; it is of type TEXT, active, required and shown on confirm forms unless set.
     */
    public static class FieldBuilder {

        private final Field field;

        FieldBuilder(Field field) {
            this.field = field;
        }

        public FieldBuilder prompt(String prompt) {
            field.setPrompt(prompt);
            return this;
        }

        /**
         * TEXT, AMOUNT, DATE, BOOLEAN, SELECT_LIST, PIN, PHOTO, SIGNATURE or QR_CODE.
         */
        public FieldBuilder type(String type) {
            field.setType(type);
            return this;
        }

        public FieldBuilder binding(BindingBuilder binding) {
            field.setBinding(binding.create());
            return this;
        }

        /**
         * Shown when the field has no binding.
         */
        public FieldBuilder value(Object value) {
            field.setValue(value);
            return this;
        }

        public FieldBuilder required(boolean required) {
            field.setRequired(required);
            return this;
        }

        public FieldBuilder readOnly() {
            field.setReadOnly(true);
            return this;
        }

        /**
         * Whether a later CONFIRM form repeats the field.
         */
        public FieldBuilder requiresConfirm(boolean requiresConfirm) {
            field.setRequiresConfirm(requiresConfirm);
            return this;
        }

        /**
         * Shows one field per entry of the map the binding holds.
         */
        public FieldBuilder iterateBindingChildren(boolean iterateBindingChildren) {
            field.setIterateBindingChildren(iterateBindingChildren);
            return this;
        }

        /**
         * Format the date is shown and typed in.
         */
        public FieldBuilder dateFormat(String dateFormat) {
            field.setDateFormat(dateFormat);
            return this;
        }

        /**
         * Format the date is written to the binding in.
         */
        public FieldBuilder bindingDateFormat(String bindingDateFormat) {
            field.setBindingDateFormat(bindingDateFormat);
            return this;
        }

        public FieldBuilder maxLines(int maxLines) {
            field.setMaxLines(maxLines);
            return this;
        }

        public FieldBuilder placeHolder(String placeHolder) {
            field.setPlaceHolder(placeHolder);
            return this;
        }

        /**
         * One of AndroidInputType's values.
         */
        public FieldBuilder androidInputType(int androidInputType) {
            field.setAndroidInputType(androidInputType);
            return this;
        }

        public FieldBuilder options(Option... options) {
            field.setOptions(new LinkedList<>(Arrays.asList(options)));
            return this;
        }

        /**
         * A SELECT_LIST takes its options from the map or list at this path when it holds one.
         */
        public FieldBuilder optionsBinding(BindingBuilder optionsBinding) {
            field.setOptionsBinding(optionsBinding.create());
            return this;
        }

        /**
         * Replaces the field's validations.
         */
        public FieldBuilder validations(FieldValidationBuilder... validations) {
            List<FieldValidation> list = new LinkedList<>();
            for (FieldValidationBuilder validation : validations) {
                list.add(validation.create());
            }
            field.setValidations(list);
            return this;
        }

        /**
         * Type of the document a PHOTO or SIGNATURE field stores.
         */
        public FieldBuilder documentType(String documentType) {
            field.setDocumentType(documentType);
            return this;
        }

        public Field create() {
            return field;
        }
    }

    public static class ButtonBuilder {

        private final Button button;

        ButtonBuilder(Button button) {
            this.button = button;
        }

        public ButtonBuilder next(boolean next) {
            button.setNext(next);
            return this;
        }

        public ButtonBuilder back(boolean back) {
            button.setBack(back);
            return this;
        }

        public ButtonBuilder exit(boolean exit) {
            button.setExit(exit);
            return this;
        }

        /**
         * Acts as the device's back key.
         */
        public ButtonBuilder androidBack(boolean androidBack) {
            button.setAndroidBack(androidBack);
            return this;
        }

        /**
         * Steps run on a click, for a button that is no next, back, exit or androidBack button.
         */
        public ButtonBuilder clickSteps(StepBuilder... steps) {
            button.getClickSteps().addAll(createAll(steps));
            return this;
        }

        public Button create() {
            return button;
        }
    }

    public static class BindingBuilder {

        private final Binding binding;

        BindingBuilder(Binding binding) {
            this.binding = binding;
        }

        /**
         * BeanShell script that turns the bound value ("value") into the text shown; for an
         * options binding holding a list, it runs with the list element's fields.
         */
        public BindingBuilder displayTemplate(String displayTemplate) {
            binding.setDisplayTemplate(displayTemplate);
            return this;
        }

        public Binding create() {
            return binding;
        }
    }

    public static class FieldValidationBuilder {

        private final FieldValidation validation = new FieldValidation();

        FieldValidationBuilder(String type, String... params) {
            validation.setType(type);
            validation.setParams(new LinkedList<>(Arrays.asList(params)));
        }

        /**
         * Shown in place of the validator's own error text.
         */
        public FieldValidationBuilder errorText(String errorText) {
            validation.setErrorText(errorText);
            return this;
        }

        public FieldValidation create() {
            return validation;
        }
    }
}
