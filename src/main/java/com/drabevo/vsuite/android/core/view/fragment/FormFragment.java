/*
 * Shows one FORM step of a flow held in a shared FlowViewModel and writes user input back into
 * that model. onCreateView only picks a layout, chosen by form kind and, for RESULT forms, by
 * response success; onResume then rebinds the title, progress bar, fields and buttons. Each field
 * becomes a view according to its type, and edits are stored at the field's binding path through
 * ReflectionUtil. Photo and signature fields start camera, crop or signature activities and record
 * a Document for the target file; they finish through whichever onActivityResultHandler was
 * installed last. A "next" button advances only when validateFields passes, and it locates field
 * views through the "field_" index tags set while binding.
 */
package com.drabevo.vsuite.android.core.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDao;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.util.BitmapUtil;
import com.drabevo.vsuite.android.core.util.CameraUtil;
import com.drabevo.vsuite.android.core.util.DateUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.MsisdnUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.StringUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.view.activity.SignatureActivity;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DateDialogBuilder;
import com.drabevo.vsuite.android.core.viewmodel.flow.FlowViewModel;
import com.drabevo.vsuite.flow.enums.AndroidInputType;
import com.drabevo.vsuite.flow.model.flow.Binding;
import com.drabevo.vsuite.flow.model.flow.Button;
import com.drabevo.vsuite.flow.model.flow.Field;
import com.drabevo.vsuite.flow.model.flow.FieldValidation;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.model.flow.Form;
import com.drabevo.vsuite.flow.model.flow.Option;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.validator.FieldValidator;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.base.Predicate;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment used for FORM steps. It keeps no form state of its own apart from the PIN buffer;
 * everything it shows is read again from the FlowViewModel on each bind.
 */
public class FormFragment extends CoreFragment {

    /**
     * Intent extra key under which the field prompt is passed to the signature and camera
     * activities, so the launched screen can show it as a header.
     */
    public static final String HEADER_TITLE = "HEADER_TITLE";

    private static final String TAG = "FormFragment";

    /**
     * Prefix used for view tags on field views.
     * The actual view tag will be this prefix and the index of the field in the form.
     */
    private static final String VIEWTAG_PREFIX = "field_";
    /**
     * Request code for the crop activity. It differs from the capture codes 1 and 2, so each
     * result handler can check that a result belongs to its own launch.
     */
    private static final int CROP_IMAGE_REQUEST_CODE = 1234;

    /**
     * Obtained through IocUtil when the fragment is constructed. applicationSettingDao supplies
     * the MERCHANT_PAYEE option for select lists, and documentDao records and removes Document
     * rows for captured image files.
     */
    private ApplicationSettingDao applicationSettingDao = IocUtil.inject(ApplicationSettingDao.class);
    private DocumentDao documentDao = IocUtil.inject(DocumentDao.class);

    /**
     * Compared inside the result handlers installed by startCapturePhoto and
     * startCaptureSignature, so a result from a different launch is ignored.
     */
    private static final int CAPTURE_IMAGE_CODE = 1;
    private static final int CAPTURE_SIGNATURE_CODE = 2;

    //Pin Entry
    private String pinText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; content is filled in by bindForm from onResume, because every bind
        // step looks views up through getView(), which is only available after this method
        // returns.
        return createFormView(inflater, container);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume also refreshes the screen after a camera, crop or signature
        // activity returns, since those results are written into the view model rather than into
        // the views.
        bindForm();
    }

    /**
     * getForm throws UnsupportedOperationException when the current step is not a FORM or carries
     * no form, so a wrongly routed step fails while the view is being created. RESULT forms choose
     * the success or fail layout from isResponseSuccessful; every other form kind shares
     * fragment_form.
     */
    private View createFormView(LayoutInflater inflater, ViewGroup container) {
        Form form = getForm();
        FlowViewModel viewModel = getViewModel();

        if(form.is("RESULT")) {
            if(viewModel.isResponseSuccessful()){
                return inflater.inflate(R.layout.fragment_form_success, container, false);
            }else{
                return inflater.inflate(R.layout.fragment_form_fail, container, false);
            }
        } else {
            return inflater.inflate(R.layout.fragment_form, container, false);
        }
    }

    /**
     * Unlike getForm, this returns quietly when the current step is not a form, because onResume
     * can run while the flow has already moved on. The order is title, progress bar, result image
     * (RESULT only), then fields and buttons.
     */
    private void bindForm() {
        FlowViewModel viewModel = getViewModel();

        // The current step is not in view, so do nothing
        if(!viewModel.getCurrentStep().is("FORM")) return;

        Form form = viewModel.getCurrentStep().getForm();

        // No form was set in the model, do nothing
        if(form == null) return;

        setFlowTitle(viewModel);
        bindFormTitle(form, viewModel);
        bindFormProgressBar(form, viewModel);

        if(form.is("RESULT")) {
            setResultImage(form, viewModel);
        }

        bindFields(form, viewModel);
        bindButtons(form, viewModel);
    }

    private void setFlowTitle(FlowViewModel viewModel) {
        // Each view is optional in the inflated layout, so every lookup is null-checked before
        // use.
        TextView textViewFlowTitle = getView().findViewById(R.id.textview_flow_title);
        if(!TextUtils.isEmpty(viewModel.getFlow().getTitle()) && textViewFlowTitle != null) {
            textViewFlowTitle.setText(viewModel.getFlow().getTitle());
        }
        ImageView imageViewFlow = getView().findViewById(R.id.imageview_flow_icon);
        if (imageViewFlow != null) {
            // A named drawable icon, tinted with the primary icon colour, takes precedence over
            // iconUrl. An empty iconUrl leaves the image view as it is and still visible; the view
            // is hidden only when both are null.
            if (viewModel.getFlow().getIcon() != null) {
                ResourceUtil.setTint(imageViewFlow, R.color.theme_icon_tint_primary);
                imageViewFlow.setImageResource(ResourceUtil.getDrawableId(viewModel.getFlow().getIcon()));

            } else if (viewModel.getFlow().getIconUrl() != null) {
                if(!TextUtils.isEmpty(viewModel.getFlow().getIconUrl())){
                    Util.loadImage(getContext(), viewModel.getFlow().getIconUrl(),
                            imageViewFlow);
                }
            } else {
                imageViewFlow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bind form progress bar
     *
     * @param form      Form.
     * @param viewModel The flow's view model.
     */
    private void bindFormProgressBar(final Form form, final FlowViewModel viewModel) {
        // Forms before the current one count as complete;
        // from the current form on, forms are no longer counted
        final boolean FORWARD = true;
        // Flips to false when the loop reaches the form being shown and is never set back, so only
        // forms earlier in the step list count as complete.
        boolean stepForward = true;

        int completeForms = 0;
        int totalForms = 0;

        // Count forms and determine positions
        for(Step step : viewModel.getSteps()) {
            // Only active FORM steps count, and RESULT forms are left out of both totals. Example:
            // ENTRY A, ENTRY B (shown), CONFIRM C, RESULT D gives totalForms 3 and completeForms
            // 1.
            if(step.isActive() && step.is("FORM") && !step.getForm().is("RESULT") ) {
                totalForms++;

                // Identity comparison with the form passed in, which bindForm takes from the
                // current step, so an equal but distinct Form object would not stop the count.
                if(step.getForm() == form) stepForward = !FORWARD;

                if(stepForward) completeForms++;

            }
        }

        // Get progress bar views
        final View progressBarContainer = getView().findViewById(R.id.layout_form_progress_bar_container);
        final View progressBarComplete = getView().findViewById(R.id.layout_form_progress_bar_complete);
        final View progressBarInProgress = getView().findViewById(R.id.layout_form_progress_bar_in_progress);

        // Do not render progress bar if there is only one form
        if(totalForms <= 1 && progressBarContainer != null) {
            // With one counted form or none, the bar is hidden, though the width calculation below
            // is still posted.
            progressBarContainer.setVisibility(View.GONE);
        } else if(progressBarContainer != null) {
            progressBarContainer.setVisibility(View.VISIBLE);
        }

        // Copied into final locals so the anonymous Runnable can capture them.
        final int finalCompleteForms = completeForms;
        final int finalTotalForms = totalForms;

        // Set progress after layout
        getView().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, when getWidth returns the measured
                // width. Example: container 900 px, 3 forms, 1 complete gives a complete bar of
                // 300 px and an in-progress bar of 300 px, one form's share; integer division
                // drops any remainder.
                if(progressBarContainer != null && progressBarComplete != null && progressBarInProgress != null) {
                    int containerWidth = progressBarContainer.getWidth();
                    int progressCompleteWidth = (containerWidth * finalCompleteForms) / finalTotalForms;
                    int progressBarInProgressWidth = containerWidth / finalTotalForms;

                    // Writes the measured container width back as a fixed pixel width before the
                    // two inner bars are sized against it.
                    FormFragment.this.setWidth(progressBarContainer, containerWidth);
                    FormFragment.this.setWidth(progressBarComplete, progressCompleteWidth);
                    FormFragment.this.setWidth(progressBarInProgress, progressBarInProgressWidth);
                }
            }
        });
    }

    /**
     * Bind form title
     * @param form Form
     * @param viewModel Flow view model
     */
    private void bindFormTitle(Form form, FlowViewModel viewModel) {
        //If form's title is not populated, attempt to retrieve it from the title binding
        if(TextUtils.isEmpty(form.getTitle()) && form.getTitleBinding() != null) {
            // The resolved title is stored on the form itself through setTitle, so later binds
            // find a non-empty title and do not consult the title binding again. The bound value
            // is cast to String.
            form.setTitle((String) viewModel.getBindingValue(form.getTitleBinding()));
        }

        TextView textViewFormTitle = getView().findViewById(R.id.textview_form_title);
        // An empty title leaves whatever text the TextView already shows.
        if(!TextUtils.isEmpty(form.getTitle()) && textViewFormTitle != null) {
            textViewFormTitle.setText(form.getTitle());
        }

        // Visibility is decided from the text the TextView displays, not from form.getTitle(), so
        // text left from the layout also keeps the title row visible.
        View layoutFormTitle = getView().findViewById(R.id.layout_form_title);
        if(layoutFormTitle != null) {
            //If form title is set, show the title layout, otherwise hide it
            if(TextUtils.isEmpty(textViewFormTitle.getText().toString())) {
                layoutFormTitle.setVisibility(View.GONE);
            } else {
                layoutFormTitle.setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindFields(Form form, FlowViewModel viewModel) {
        // The container is emptied first because this runs on every resume and would otherwise
        // stack duplicate field views.
        LinearLayout fieldContainer = getView().findViewById(R.id.field_container);
        fieldContainer.removeAllViews();

        // Confirm and result forms add fields for this bind only, to a copy of the form's list.
        List<Field> fields = form.is("CONFIRM") || form.is("RESULT") ? new ArrayList<>(form.getFields()) : form.getFields();

        // If this form has confirmation fields, add them in
        if(form.is("CONFIRM")) {
            // Confirmation fields collected from earlier entry forms are appended after the form's
            // own fields, so their indexes, and therefore their view tags, follow the form's
            // fields.
            fields.addAll(getConfirmFields(form, viewModel));
        }

        // Error Message
        if(form.is("RESULT")) {
            // A RESULT form gets one extra read-only field bound to the response's displayMessage.
            fields.addAll(getErrorFields());
        }

        // The loop index doubles as the view tag. For forms other than CONFIRM and RESULT, fields
        // is the list returned by form.getFields(), so expanding children below changes that list,
        // and validateFields later reads the same indexes from it.
        for(int i = 0; i < fields.size(); ++i) {
            Field field = fields.get(i);

            if(field.isActive() ) {

                if(field.isIterateBindingChildren()) {
                    // Removes the field at i and, when its bound value is a non-empty Map, inserts
                    // one child field per entry starting at i, so the loop continues with the
                    // first child.
                    inflateFieldChildrenAt(i, fields);

                    // Reached when the removed field was the last one and produced no children,
                    // leaving nothing at i; returning ends binding because no later fields remain.
                    if( i >= fields.size()) {
                        return;
                    }

                    // The field at this index was replaced, get the field now in its place
                    field = fields.get(i);
                }


                // A null view means the binder chose not to show the field, as RESULT forms do for
                // text, amount and PIN fields with no value.
                View fieldView = bindField(form, field, viewModel);

                if(fieldView != null) {
                    // Example: the fourth field in the list gets tag "field_3"; validateFields
                    // finds it with findViewWithTag using the same index.
                    fieldView.setTag(VIEWTAG_PREFIX + i);
                    fieldContainer.addView(fieldView);
                }

            }
        }
    }

    /**
     * Binds a form's field to a view according to the field's type.
     * @param form The form to bind.
     * @param field Field of the form to bind.
     * @param viewModel The view model containing form's field data.
     * @return The view bound to the field's data, or null if the field is not shown.
     */
    private View bindField(Form form, Field field, FlowViewModel viewModel) {
        View fieldView = null;

        // Any type not listed, including plain text types, falls through to bindTextField.
        switch(field.getType()) {
            case "PHOTO":
                fieldView = bindPhotoField(form, field, viewModel);
                break;
            case "SIGNATURE":
                fieldView = bindSignatureField(form, field, viewModel);
                break;
            case "DATE":
                fieldView = bindDateField(form, field, viewModel);
                break;
            case "BOOLEAN":
                fieldView = bindBooleanField(form, field, viewModel);
                break;
            case "AMOUNT":
                fieldView = bindAmountField(form, field, viewModel);
                break;
            case "SELECT_LIST":
                fieldView = bindSpinnerField(form, field, viewModel);
                break;
            case "QR_CODE":
                fieldView = bindQrField(form, field, viewModel);
                break;
            case "PIN":
                fieldView = bindPinField(form, field, viewModel);
                break;

            default:
                fieldView = bindTextField(form, field, viewModel);
                break;
        }

        if(fieldView == null) {
            return null;
        }

        // Not every field layout has the confirm icon, so its absence is tolerated below.
        ImageView imageViewConfirmIcon = fieldView.findViewById(R.id.imageView_formField_confirmIcon);
        Binding binding = field.getBinding();
        Object bindingValue = viewModel.getBindingValue(binding);

        // Hide field if it is empty and set to hide if empty
        if(field.getHideIfEmpty() && binding != null && bindingValue == null) {
            fieldView.setVisibility(View.GONE);

        }

        //Also show or hide confirm icon based on value of field

            if(imageViewConfirmIcon != null) {
                // If this is a form confirmation, show the confirm icon, otherwise hide it
                if (!form.is("CONFIRM")) {
                    // The confirm icon shows only on CONFIRM forms, and there only when the field
                    // has no binding or its bound value is not null.
                    imageViewConfirmIcon.setVisibility(View.GONE);
                } else if(binding != null && bindingValue == null ) {
                    imageViewConfirmIcon.setVisibility(View.GONE);
                }else{
                    imageViewConfirmIcon.setVisibility(View.VISIBLE);
                }
            }

        // Hide fields of type PIN on Confirm Forms
            if(form.is("CONFIRM")){
                // PIN fields are bound on confirm forms so their indexes stay aligned, but they
                // are never shown there.
                if(field.getType().equals("PIN")){
                    fieldView.setVisibility(View.GONE);
                }
            }

        return fieldView;
    }

    /**
     * Bind form field prompt
     * @param form Form
     * @param field Form's field
     * @param fieldView Form field's view
     */
    private void bindFieldPrompt(Form form, Field field, View fieldView) {
        // Field layouts without a prompt label are accepted; the label then simply stays absent.
        TextView textViewFieldPrompt = fieldView.findViewById(R.id.label_form_field);
        if(textViewFieldPrompt != null) {
            textViewFieldPrompt.setText(field.getPrompt());
        }
    }

    private View bindBooleanField(Form form, Field field, FlowViewModel viewModel) {
        View booleanView = inflate(R.layout.formfield_checkbox);
        CheckBox checkboxFieldCheck = booleanView.findViewById(R.id.checkBox_formField);

        if(checkboxFieldCheck != null) {
            // Checkbox text goes through executeMethodsInString, so "${java(name(args))}"
            // placeholders in the prompt are replaced before display.
            checkboxFieldCheck.setText(executeMethodsInString(field.getPrompt()));
        }

        Binding binding = field.getBinding();
        if(binding != null) {
            Object fieldValue = viewModel.getBindingValue(binding);
            // The bound value is parsed from its string form with Boolean.valueOf, so only "true"
            // in any letter case checks the box; null leaves it unchecked.
            Boolean value = fieldValue != null ? Boolean.valueOf(fieldValue.toString()) : false;
            checkboxFieldCheck.setChecked(value);
            // set listener to respond to check (value change)

            checkboxFieldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle writes a Boolean to the binding path at once. The listener is
                    // attached after setChecked, so the initial state is not written back.
                    ReflectionUtil.setFieldValue(viewModel, binding.getPath(), Boolean.valueOf(isChecked));
                }
            });

        } else {
            // If there is no binding, default value is false, attempt to reflect default value with field.value
            if(field.getValue() == null){
                // Without a binding the box reflects field.getValue() only, and toggling it stores
                // nothing.
                checkboxFieldCheck.setChecked(false);
            } else{
                checkboxFieldCheck.setChecked(Boolean.valueOf(field.getValue().toString()));
            }
        }
        return booleanView;
    }

    private String executeMethodsInString(String input) {
        // Matches "${java(name(args))}". Example: "Total
        // ${java(getFromBindingPath(request.amount))}" gives method name getFromBindingPath and
        // argument text request.amount. The argument group is non-greedy, so it ends at the first
        // "))}".
        Pattern methodPattern = Pattern.compile("\\$\\{java\\((\\w+)\\((.*?)\\)\\)\\}");
        Matcher methodMatcher = methodPattern.matcher(input);
        StringBuffer stringBuffer = new StringBuffer();

        while (methodMatcher.find()) {
            String methodName = methodMatcher.group(1);
            String arguments = methodMatcher.group(2);

            Log.i("executeMethodsInString","Found method: " + methodName + " "
                    + "with arguments: " + arguments);
            // Execute the method with the provided arguments
            try {
                // quoteReplacement keeps any "$" or "\" in the method result literal instead of
                // treating it as a group reference.
                String result = executeMethod(methodName, parseArguments(arguments));
                methodMatcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(result));
            } catch (Exception e) {
                // Keep the original placeholder when execution fails
                Log.e("Exception", "Error executing method", e);
                // When an exception escapes executeMethod, the whole matched placeholder,
                // group(0), is put back, so the user sees the original text.
                methodMatcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(methodMatcher.group(0)));
            }
        }

        // appendTail copies everything after the last match; with no matches at all, the input
        // comes back unchanged.
        methodMatcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    private String executeMethod(String methodName, Object[] arguments) {
        // The method is invoked on this fragment. A null return becomes the string "null" through
        // String.valueOf. When the method is missing or throws, the placeholder is replaced by ""
        // rather than kept, because those cases return here instead of throwing.
        Method method = findMethod(methodName, arguments);
        if (method != null) {
            try {
                return String.valueOf(method.invoke(this, arguments));
            } catch (IllegalAccessException e) {
                Log.e("IllegalAccessException", "Illegal access", e);
            } catch (InvocationTargetException e) {
                Log.e("InvocationTargetException", "Invocation Error", e);
            }
        } else {
            Log.i("executeMethod", "Method not found");
        }
        return "";
    }

    private Method findMethod(String methodName, Object[] arguments) {
        Method method = null;
        try {
            // Only zero-argument methods and methods with a single String parameter can be found.
            // Any other count leaves method null, and executeMethod then returns "".
            switch (arguments.length) {
                case 0:
                    // getDeclaredMethod searches only the runtime class itself, not its
                    // superclasses, so a subclass instance does not see the private methods
                    // declared here.
                    method = getClass().getDeclaredMethod(methodName);
                    break;
                case 1:
                    method = getClass().getDeclaredMethod(methodName, String.class);
                    break;
            }
        } catch (NoSuchMethodException e) {
            Log.e("NoSuchMethodException", "No such method" + method);
        }
        return method;
    }

    private Object[] parseArguments(String argumentsString) {
        // Splits the comma separated arguments, each passed as a trimmed string
        if (argumentsString.trim().isEmpty()) {
            return new Object[0];
        }

        // Example: " a , b" gives {"a", "b"}. Every argument stays a String, and a comma can never
        // be part of an argument value.
        String[] argumentArray = argumentsString.split(",");
        Object[] parsedArguments = new Object[argumentArray.length];

        for (int i = 0; i < argumentArray.length; i++) {
            parsedArguments[i] = argumentArray[i].trim(); // Trim and set as string
        }

        return parsedArguments;
    }

    // Invoked by name from prompt placeholders
    private String getFromBindingPath(String bindingPath){
        // Reached by name through prompt placeholders. The path string is wrapped in a new Binding
        // and resolved against the view model; a null value becomes "".
        FlowViewModel viewModel = getViewModel();
        Object value = viewModel.getBindingValue(FlowBuilder.binding(bindingPath).create());
        if(value != null){
            return value.toString();
        }else{
            return "";
        }
    }

    /**
     * Bind button to layout.
     * @param form The form with buttons to bind.
     * @param viewModel The view model to bind buttons to.
     */
    private void bindButtons(final Form form, final FlowViewModel viewModel) {
        LinearLayout buttonContainer = getView().findViewById(R.id.button_container);
        // Emptied on every bind for the same reason as the field container.
        buttonContainer.removeAllViews();

        // Common buttons come first, then, on RESULT forms, either the success buttons or the fail
        // buttons, chosen by isResponseSuccessful.
        for(final Button button : form.getButtons()) {
            buttonContainer.addView(
                getButtonViewForButton(form, viewModel, button));
        }

        if(form.is("RESULT") && viewModel.isResponseSuccessful()){
            for(final Button button : form.getSuccessButtons()) {
                buttonContainer.addView(
                        getButtonViewForButton(form, viewModel, button));
            }
        }

        if(form.is("RESULT") && !viewModel.isResponseSuccessful()){

            for (final Button button : form.getFailButtons()) {
                buttonContainer.addView(
                        getButtonViewForButton(form, viewModel, button));
            }
        }
    }

    /**
     * Get the view for a form's button.
     * @param form The form to bind.
     * @param viewModel The view model to bind to.
     * @param button The button to bind.
     * @return View of the button.
     */
    private View getButtonViewForButton(final Form form, final FlowViewModel viewModel, final Button button) {

        View buttonView = inflate(R.layout.formfield_button);

         // Set the underscore version of the ID when it is not empty
         if (!TextUtils.isEmpty(button.getId())) {
             // The model's id is rewritten in place before it becomes the view tag, so the Button
             // object itself carries the converted id afterwards.
             button.setId(StringUtil.convertToUnderscore(button.getId()));
         }

        android.widget.Button buttonWidget = buttonView.findViewById(R.id.button_formfield);
        buttonWidget.setTag(button.getId());
        buttonWidget.setText(button.getPrompt());
        buttonWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in this order: next, back, exit, Android back, then click steps. Next
                // advances only when validateFields passes; a button with no flag and no click
                // steps does nothing.
                if (button.isNext()) {
                    if (validateFields(form)) {
                        viewModel.goToNextStep();
                    }
                } else if (button.isBack()) {
                    viewModel.goToPreviousStep();
                } else if (button.isExit()) {
                    viewModel.endFlow();
                } else if (button.isAndroidBack()) {
                    getActivity().onBackPressed();
                } else {
                    if (!CollectionUtils.isEmpty(button.getClickSteps())) {
                        // Click steps are handed to the view model as a new branch of steps rather
                        // than moving to the next step.
                        getViewModel().branchNewSteps(button.getClickSteps());
                    }
                }
            }
        });

        return buttonView;
    }

    /**
     * Gets a list of fields for confirming the dynamic bound fields on this form.
     * @param form The form to add confirm fields to.
     * @return A list of confirm fields.
     */
    private List<Field> getConfirmFields(Form form, FlowViewModel viewModel) {
        // Walks the flow's steps in order and stops at the form being shown, gathering fields from
        // entry forms seen since the most recent earlier CONFIRM form.
        List<Field> confirmFields = new LinkedList<Field>();

        for(Step step : viewModel.getSteps()) {
            if(step.isActive() && step.is("FORM") && step.getForm() != null) {
                //If current form is reached, stop iteration
                if(step.getForm() == form) {
                    break;
                }

                //Only entry forms that are not PIN forms add confirmation fields; confirm forms
                //clear them below
                if(step.getForm().is("PIN") || !step.getForm().is("ENTRY") && !step.getForm().is("CONFIRM")){
                    // PIN forms are skipped, and so are forms that are neither ENTRY nor CONFIRM;
                    // the && binds tighter than ||.
                    continue;
                }

                //If step is confirm form, clear current confirm fields
                if(step.getForm().is("CONFIRM")) {
                    // An earlier confirmation resets the list. Example: ENTRY A, CONFIRM B, ENTRY
                    // C, CONFIRM D (shown) gives D only the fields of C.
                    confirmFields.clear();
                    continue;
                }

                for(Field field : step.getForm().getFields()) {
                    // A field is taken when this form does not already bind the same value
                    // (Util.bindingExists), it is active and marked for confirmation, and it is
                    // either required or has a non-null value. The value check reads the binding
                    // path, so optional confirm fields need a binding.
                    if(!Util.bindingExists(field, form.getFields())
                            && field.isActive()
                            && field.isRequiresConfirm()
                            && (field.isRequired() || ReflectionUtil.getFieldValue(viewModel, field.getBinding().getPath()) != null) ) {
                        confirmFields.add(field);
                    }
                }
            }
        }

        return confirmFields;
    }

    private List<Field> getErrorFields() {
        List<Field> errorFields = new LinkedList<Field>();
        // One synthetic field labelled "Error Message", bound to the response's displayMessage;
        // bindTextField drops it when that value is null.
        errorFields.add(FlowBuilder.field("Error Message").binding(FlowBuilder.responseBinding("displayMessage")).create());


        return errorFields;
    }

    /**
     * Gets the view model and validates it has bound a form.
     * Controller and state views depend on a properly bound view model.
     * @return The form of the current step.
     */
    private Form getForm() {
        // Used only while creating the view, where a missing form is treated as a setup error
        // rather than skipped.
        FlowViewModel viewModel = getViewModel(FlowViewModel.class);

        if(!viewModel.getCurrentStep().is("FORM")) {
            throw new UnsupportedOperationException(
                "Attempting to display a form when no form is present in view model.");
        }

        Form form = viewModel.getCurrentStep().getForm();

        // There was no form bound to the view model, throw to catch init errors
        if(form == null) {
            throw new UnsupportedOperationException(
                "Attempting to display a form when no form is present in view model.");
        }
        return form;
    }

    /**
     * Gets the flow view model.
     * @return Flow view model that contains the form.
     */
    private FlowViewModel getViewModel() {
        return getViewModel(FlowViewModel.class);
    }

    private <T extends View> T inflate(int resource) {
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container until addView; the cast to T is unchecked.
        return (T) getLayoutInflater().inflate(resource, null);
    }

    private void inflateFieldChildrenAt(int index, List<Field> fields) {
        Field field = fields.get(index);
        // A field without a binding is left in the list untouched and then bound as itself.
        Binding binding = field.getBinding();

        if(binding == null) {
            return;
        }

        // Removed before the value checks, so a field whose bound value is null, not a Map, or an
        // empty Map disappears from this bind entirely.
        fields.remove(index);

        Object bindingValue = getViewModel(FlowViewModel.class).getBindingValue(binding);

        // No binding value was passed, skip array
        if(bindingValue == null) return;

        // Only map values have children to iterate
        if(!(bindingValue instanceof Map)) return;

        Map<String, Object> bindingChildren = (Map) bindingValue;
        if(bindingChildren.size() == 0) return;

        for(Map.Entry<String, Object> entry: bindingChildren.entrySet()) {
            // Each child starts as a JSON copy of the parent field. Its prompt becomes "parent
            // prompt > key as title" via convertLowerCamelToTitle, and its binding path becomes
            // the parent path plus "." plus the key, e.g. "response.fees" and key "serviceFee"
            // give "response.fees.serviceFee".
            Field newField = JsonUtil.clone(field, Field.class);
            newField.setPrompt(
                String.format(
                    "%s > %s",
                    field.getPrompt(),
                    StringUtil.convertLowerCamelToTitle(entry.getKey())));

            newField.setBinding(
                FlowBuilder.binding(
                    String.format(
                        "%s.%s",
                        field.getBinding().getPath(),
                        entry.getKey())).create());

            // Cleared so that bindFields does not try to expand the child again when the loop
            // reaches it.
            newField.setIterateBindingChildren(false);

            // Insert the new field after each previous item
            fields.add(index, newField);
            // Moving the insert position forward keeps children in the map's iteration order.
            ++index;
        }
    }

    private View bindSpinnerField(Form form, Field field, FlowViewModel viewModel) {

        View spinnerView;
        // ENTRY forms get a real spinner; other form kinds get a single-line edit text showing the
        // prompt of the selected option.
        if (form.is("ENTRY")) {
            spinnerView = inflate(R.layout.formfield_spinner);
        } else {
            spinnerView = inflate(R.layout.formfield_edittext_singleline);
        }

        // Get options for spinner, either from options or optionsBinding.
        // If optionsBinding was set, use options bound to view model.
        // Otherwise use the options set on the field.
        List<Option> options;

        // When the binding path is request.additionalData.merchantName and a MERCHANT_PAYEE
        // setting exists, that setting's JSON value becomes the only option. This line reads
        // field.getBinding(), so select-list fields need a binding.
        if (field.getBinding().getPath().equals("request.additionalData.merchantName")
                && applicationSettingDao.get("MERCHANT_PAYEE") != null) {
            ApplicationSetting setting  = applicationSettingDao.get("MERCHANT_PAYEE");

            options = new ArrayList<Option>();
            options.add(JsonUtil.fromJson(setting.getValue(), Option.class));

        } else {
            // Bound options win, and the field's static options are used only when the bound list
            // is null.
            if (field.getOptionsBinding() != null) {
                options = viewModel.getOptionsBindingValue(field.getOptionsBinding());

                if (options == null) {
                    options = field.getOptions();
                }

            } else {
                options = field.getOptions();
            }
        }

        Binding binding = field.getBinding();
        Object bindingValue = null;

        if(binding != null) {
            bindingValue = viewModel.getBindingValue(binding);
        }

        bindFieldPrompt(form, field, spinnerView);

        Spinner spinner = spinnerView.findViewById(R.id.spinner_formField);
        if(spinner != null) {
            // Drop down items for the spinner
            final List<String> spinnerItems = new ArrayList<String>();
            // Starts at the first option. When several options equal the bound value, the last one
            // wins; equals is type-sensitive, so a String "1" does not match an Integer 1.
            int selected = 0;

            // Add options to drop down items and determine which option
            // is selected based on the the bindingValue
            for(int i = 0; i < options.size(); ++i) {
                Option option = options.get(i);

                spinnerItems.add(option.getPrompt());

                if(bindingValue != null && bindingValue.equals(option.getValue()) ) {
                    selected = i;
                }
            }


            // Final copy so the selection listener can map a position back to its Option.
            final List<Option> finalOptions = options;

            ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<String>(getContext(), R.layout.formfield_spinner_item_selected, spinnerItems);

            spinnerAdapter.setDropDownViewResource(R.layout.formfield_spinner_item_dropdown);

            spinner.setAdapter(spinnerAdapter);

            // Position 0 is already the default, so setSelection is needed only for later
            // positions.
            if(selected > 0) {
                spinner.setSelection(selected);
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Option option = finalOptions.get(i);
                    // Stores the option's value, not its prompt, at the binding path.
                    ReflectionUtil.setFieldValue(viewModel, binding.getPath(), option.getValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected, the binding is set to null.
                    ReflectionUtil.setFieldValue(viewModel, binding.getPath(), null);
                }
            });
        }

        EditText editText = spinnerView.findViewById(R.id.editText_formField);
        // For the read-only layout, the text shows the prompt of the last option whose value
        // equals the bound value and stays empty when none match.
        if(editText != null) {
            if (bindingValue != null) {
                for(Option option : options) {
                    if (bindingValue.equals(option.getValue())) {
                        editText.setText(option.getPrompt());
                    }
                }
            }
            // The edit text is enabled only on ENTRY forms and disabled on every other form kind.
            if (form.is("ENTRY")) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }
        }

        return spinnerView;
    }

    private View bindQrField(Form form, final Field field, final FlowViewModel viewModel) {
        /*
        * The image view's width is 0 until it is laid out, so the QR code is generated
        * in the view tree observer callback, sized to the rendered image view.
        */
        final View qrView = getLayoutInflater().inflate(R.layout.formfield_imageview_qr, null);

        bindFieldPrompt(form, field, qrView);

        // QR layouts without the image view get only the prompt.
        final ImageView imageView = qrView.findViewById(R.id.imageview_formfield_qrcode);

        if (imageView == null) {
            return qrView;
        }

        final Binding binding = field.getBinding();

        qrView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on first layout, so the code is generated once per
                // bind from the value bound at that moment.
                qrView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Object bindingValue = viewModel.getBindingValue(binding);

                // Generated square, with the image view's laid-out width used for both sides.
                imageView.setImageBitmap(BitmapUtil.generateQr(bindingValue,
                        imageView.getWidth(),
                        imageView.getWidth()));
            }
        });
        return qrView;
    }



    private View bindAmountField(Form form, Field field, FlowViewModel viewModel) {

        View amountView = getLayoutInflater().inflate(R.layout.formfield_editamount, null);

        bindFieldPrompt(form, field, amountView);

        CurrencyEditText editText = amountView.findViewById(R.id.editText_formField);

        final Binding binding = field.getBinding();

        // The currency locale comes from the language and country string resources.
        editText.setLocale(new Locale(
            getString(R.string.locale_language_code),
            getString(R.string.locale_country_code)));

        // Always disabled for confirmation form
        if(form.is("CONFIRM") || form.is("RESULT")) {
            // Disabled on CONFIRM and RESULT forms; the text watcher below is still attached
            // there.
            editText.setEnabled(false);
        }

        if(binding != null) {
            Object bindingValue = viewModel.getBindingValue(binding);
            if(bindingValue != null) {
                // Value could come in as a string, if it does parse it
                if(bindingValue instanceof  String) {
                    // Strings such as "12.5" become BigDecimal; a non-numeric string throws
                    // NumberFormatException from the constructor. Numbers are normalised through
                    // their string form, so a Double 12.5 also becomes BigDecimal 12.5.
                    bindingValue = new BigDecimal(bindingValue.toString());
                }

                // Values other than numbers are not allowed in amount field.
                if(bindingValue instanceof Number) {
                    bindingValue = new BigDecimal(bindingValue.toString());
                }

                try {
                    // Money is calculated in cents to prevent round off errors. Must multiply
                    // binding value by 100 before setting value on amount edit text
                    editText.setValue(((BigDecimal) bindingValue).multiply(BigDecimal.valueOf(100)).longValue());
                } catch(ClassCastException e) {
                    Log.e("UnknownAmountClass", e.getMessage());
                    throw new RuntimeException("Invalid Amount");
                }


            } else if(form.is("RESULT")) {
                // RESULT forms hide an amount field with no value by returning null.
                return null;
            }

            // Update binding, dividing by 100 to get the actual value
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if(binding != null) {
                        ReflectionUtil.setFieldValue(
                        	viewModel, binding.getPath(), BigDecimal.valueOf(editText.getRawValue()).divide(BigDecimal.valueOf(100)));
                    }
                }
            });

        }

        return amountView;
    }


    private View bindDateField(final Form form, Field field, final FlowViewModel viewModel) {

        View dateView = getLayoutInflater().inflate(R.layout.formfield_edittext_singleline, null);

        bindFieldPrompt(form, field, dateView);

        final EditText editText = dateView.findViewById(R.id.editText_formField);

        if(editText != null) {
            editText.setMaxLines(1);
            editText.setLines(1);
            editText.setSingleLine(true);
            // Not focusable, so tapping never opens the keyboard; the click listener opens a date
            // dialog instead.
            editText.setFocusable(false);

            // Always disabled for confirmation form
            if(form.is("CONFIRM") || form.is("RESULT") || field.isReadOnly()) {
                editText.setEnabled(false);
            }

            final Binding binding = field.getBinding();
            if(binding != null) {
                Object bindingValue = viewModel.getBindingValue(binding);

                // Without a binding date format the value goes through DateUtil's default parsing;
                // otherwise the field's binding format is used. The edit text then shows it in the
                // display format chosen by setDateEditView.
                if(bindingValue != null) {
                    // parse the binding value
                    if(TextUtils.isEmpty(field.getBindingDateFormat())) {
                        //Set date using current date format
                        setDateEditView(field, editText, DateUtil.parse(bindingValue));
                    } else {
                        //Set date using provided binding date format
                        setDateEditView(field, editText, DateUtil.parse(bindingValue, field.getBindingDateFormat() ) );
                    }
                }

                // Only set the click event to enter the date field if the field is editable.
                if(editText.isEnabled()) {
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDateFieldClick(viewModel, binding, field, editText);
                        }
                    });
                }

            }
        }

        return dateView;
    }

    /**
     * A handler for what happens when a date field it tapped on.
     * This will show a DateDialog for entering in the date for a field.
     * @param viewModel The view model to bind data to dialog.
     * @param binding The path of the date field.
     * @param field The field to display the chosen date in.
     * @param editText View of the edit text to bind chosen date to.
     */
    private void onDateFieldClick(final FlowViewModel viewModel, final Binding binding, final Field field, final EditText editText) {
        // The dialog opens on the bound date, parsed the same way as in bindDateField, or on
        // today's date when nothing is bound.
        Object bindingValue = viewModel.getBindingValue(binding);

        Date bindingDate;
        if(bindingValue != null) {
            // Parse the binding value, using the binding date format if set
            if(TextUtils.isEmpty(field.getBindingDateFormat())) {
                bindingDate = DateUtil.parse(bindingValue);
            } else {
                bindingDate = DateUtil.parse(bindingValue, field.getBindingDateFormat());
            }
        } else {
            bindingDate = DateUtil.now();
        }

        // Show the date dialog starting at the bound date
        new DateDialogBuilder(getFragmentManager())
                .date(bindingDate)
                .onDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start from 0, add 1
                        if(!TextUtils.isEmpty(field.getBindingDateFormat())) {
                            ReflectionUtil.setFieldValue(
                                viewModel,
                                binding.getPath(),
                                DateUtil.stringFrom(year, month + 1, dayOfMonth,
                                        field.getBindingDateFormat()));
                        } else {
                            ReflectionUtil.setFieldValue(
                                    viewModel,
                                    binding.getPath(),
                                    DateUtil.stringFrom(year, month + 1, dayOfMonth));
                        }
                        // The edit text is updated directly because the view is not rebound after
                        // the dialog closes.
                        setDateEditView(field, editText, DateUtil.dateFrom(year, month + 1, dayOfMonth));
                    }

                }).show();
    }

    /**
     * Sets the formatted date in the EditText
     *
     * @param field     Field whose date format is used, if set
     * @param editText  EditText to set String in
     * @param date      Date to format
     */
    private void setDateEditView(Field field, EditText editText, Date date) {
        SimpleDateFormat dateFormat = null;
        // The field's own display format wins; otherwise DateUtil.DATE_FORMAT is used. A null date
        // leaves the existing text as it is.
        if(TextUtils.isEmpty(field.getDateFormat())){
           dateFormat = DateUtil.DATE_FORMAT;
        }else{
            dateFormat = new SimpleDateFormat(field.getDateFormat());
        }

        if(date != null) {
            editText.setText(dateFormat.format(date));
        }
    }

    private View bindPhotoField(final Form form, Field field, final FlowViewModel viewModel) {

        final View photoView = inflate(R.layout.formfield_imageview_photo);

        final Binding binding = field.getBinding();
        // The bound value is cast to Uri, so a photo binding must hold a Uri or null.
        final Uri fieldValue = (Uri) viewModel.getBindingValue(binding);

        final ImageView imageViewFieldPhoto = photoView.findViewById(R.id.imageView_formField_photo);

        android.widget.Button buttonLaunchActivity = (android.widget.Button) photoView.findViewById(R.id.button_formfield_photo_crop);

        if(buttonLaunchActivity != null) {
            // The crop button appears only on ENTRY forms that already hold a photo.
            if (fieldValue != null && form.is("ENTRY")) {
                buttonLaunchActivity.setVisibility(View.VISIBLE);
            }else {
                buttonLaunchActivity.setVisibility(View.GONE);
            }
            ImageView imageViewConfirmIcon = photoView.findViewById(R.id.imageView_formField_confirmIcon);

            // Hidden here on ENTRY forms; bindField sets the icon's visibility again after this
            // returns.
            if(form.is("ENTRY")) {
                imageViewConfirmIcon.setVisibility(View.GONE);
            }

            buttonLaunchActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCoreActivity().checkLogin();
                    if(fieldValue == null){
                        return;
                    }
                    // Crops the Uri captured when this view was bound, not any value stored later.
                    startCropPhoto(viewModel, binding, field,fieldValue);
                }

                });
        }

        if(imageViewFieldPhoto != null) {

            // Load picture from current location if it exists
            if(fieldValue != null){
                // A path that exists on disk loads as a File; otherwise the Uri is handed to
                // Picasso directly, as for content Uris. Each branch builds its own Picasso
                // instance whose listener prints load failures.
                if(new File(fieldValue.getPath()).exists()){
                    new Picasso.Builder(getActivity()).listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            //This is called when a call fails.
                            exception.printStackTrace();
                        }
                    })
                            .build()
                            .load(new File(fieldValue.getPath()))
                            .fit()
                            .centerCrop()
                            .into(imageViewFieldPhoto);
                }else{
                    new Picasso.Builder(getActivity()).listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            //This is called when a call fails.
                            exception.printStackTrace();
                        }
                    })
                        .build()
                        .load(fieldValue)
                        .fit()
                        .centerCrop()
                        .into(imageViewFieldPhoto);
                }
            }

            // Set frame's height to proportion to its width
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Sets the frame's height equal to its laid-out width, making the photo area
                    // square.
                    photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    FormFragment.this.setHeight(imageViewFieldPhoto, imageViewFieldPhoto.getWidth());
                }
            });

            // Capture is only available outside of form confirmation and result
            if(!form.is("CONFIRM") && !form.is("RESULT")) {
                imageViewFieldPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCapturePhoto(viewModel, binding, field, photoView);
                    }
                });

                // Auto-capture runs only when there is no photo yet and the field asks for capture
                // on load. It is posted so that it runs after the view is attached.
                if(fieldValue == null && field.isCaptureOnLoad()) {
                    photoView.post(new Runnable() {
                        @Override
                        public void run() {
                            startCapturePhoto(viewModel, binding, field, photoView);
                        }
                    });
                }
            }

        }

        bindFieldPrompt(form, field, photoView);

        android.widget.Button buttonDisplayActivity = (android.widget.Button) photoView.findViewById(R.id.button_formfield_photo_display);

        if (buttonDisplayActivity != null){

            // On ENTRY forms this button retakes the photo; on other forms it is hidden.
            if(form.is("ENTRY")) {
                buttonDisplayActivity.setVisibility(View.VISIBLE);
                buttonDisplayActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCoreActivity().checkLogin();
                        startCapturePhoto(viewModel, binding, field, photoView);
                    }
                });
            }else {
                buttonDisplayActivity.setVisibility(View.GONE);
            }
        }
        // Dismisses the activity's wait dialog once the field is bound.
        getCoreActivity().hideWaitDialog();
        return photoView;
    }


    private void startCropPhoto(FlowViewModel viewModel, Binding binding, Field field, Uri fieldValue){


        Context context = getContext();

        // A detached fragment has no context to launch from, so the crop is skipped.
        if(context==null){
            return;
        }


        try {

        // Uses the "com.android.camera.action.CROP" intent with read and write grants and
        // EXTRA_OUTPUT set to the photo's own Uri, so a cropping app may write over the original
        // file. The aspect extras request 1:1 while the output extras request 400 by 360.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(fieldValue, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 400);
            cropIntent.putExtra("outputY", 360);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, fieldValue);
            startActivityForResult(cropIntent, CROP_IMAGE_REQUEST_CODE);

            // Installed after startActivityForResult and replacing any earlier handler, so only
            // the most recent launch is handled.
            onActivityResultHandler = new ActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(requestCode == CROP_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
                        // Uses the Uri returned in the result data when there is an intent,
                        // otherwise the original file Uri; a result with data but no Uri is
                        // ignored.
                        Uri uri = data !=null ? data.getData() : fieldValue;
                        if(uri !=null){
                            endCropPhoto(resultCode,  viewModel, field,  binding, uri, fieldValue);
                        }
                    }
        }
            };

        } catch (ActivityNotFoundException anfe) {

            //display an error message
            String errorMessage = "Your device doesn't support the crop action!";

            // Raised when no installed app handles the crop intent.
            Toast.makeText(context, errorMessage , Toast.LENGTH_SHORT).show();

        }

    }

    private void endCropPhoto(int resultCode, FlowViewModel viewModel, Field field, Binding binding, Uri cropUri, Uri fieldValue){

        if(resultCode == Activity.RESULT_OK){
            // The cropped Uri gets its own Document row before it is bound to the field.
            storeDocument(field, cropUri);
            ReflectionUtil.setFieldValue(viewModel, binding.getPath(), cropUri);

            //Delete the previous image document and file, unless the crop was written over it
            if (!cropUri.equals(fieldValue)) {
                documentDao.delete(fieldValue.toString());
                deleteFile(fieldValue);
            }

        }else{
            // The caller passes only RESULT_OK, so this branch is not reached from startCropPhoto.
            deleteFile(cropUri);
        }


    }

    public File reduceImageSize(File file,int quality){

        // Writes to a fixed "reduced_image.jpg" on external storage, so each call overwrites the
        // previous result. The same File is returned whether or not decoding and writing
        // succeeded.
        String file_path = Environment.getExternalStorageDirectory() + "/reduced_image.jpg";
        File cachedFile = new File(file_path);

        //Decode image file
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

        if (bmp != null){

            FileOutputStream fileOutputStream = null;

            try {

                fileOutputStream = new FileOutputStream(cachedFile);
                // quality is the JPEG quality from 0 to 100 passed to Bitmap.compress.
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null){
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return cachedFile;

    }


    //Signature intent specific
    private void startCaptureSignature(FlowViewModel viewModel, Binding binding, Field field) {
        // Returns when the fragment is detached, because the activity is needed for the intent.
        if(getActivity() == null) return;

        // API 33 and later ask for camera and media-read permissions; older versions ask for
        // camera and external-storage write. When checkPermission returns false this method stops,
        // and the passed runnables either re-enter it or show a warning.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(!checkPermission(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,

            }, new Runnable() {
                    @Override
                    public void run()
                    {
                        startCaptureSignature(viewModel, binding, field);
                    }
                }, new Runnable() {
                    @Override
                    public void run()
                    {
                        showWarnDialog("Permissions Denied", "We are unable to proceed, permissions denied!");
                    }
                })) {
                return;
            }
        } else {
            if (!checkPermission(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new Runnable()
            {
                @Override
                public void run() {
                    startCaptureSignature(viewModel, binding, field);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    showWarnDialog("Permissions Denied", "We are unable to proceed, permissions denied!");
                }
            })) {
                return;
            }
        }


        Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
        // Target file from CameraUtil; a null Uri means no signature activity is started.
        Uri fileUri = CameraUtil.getOutputMediaFileUri(CameraUtil.MEDIA_TYPE_IMAGE);

        if(field != null) {
            signatureIntent.putExtra(HEADER_TITLE, field.getPrompt());
        }

        if(fileUri != null) {
            // Store the document for the URI so the field can be updated later
            storeDocument(field, fileUri);

            // Start the Activity and Activate the Handler.
            // This allows us to update the bindings and view after Activity completes.
            signatureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(signatureIntent, CAPTURE_SIGNATURE_CODE);
            onActivityResultHandler = new ActivityResultHandler() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The wait dialog is hidden for any result, and only the signature request
                    // code is acted on.
                    getCoreActivity().hideWaitDialog();
                    if(requestCode == CAPTURE_SIGNATURE_CODE) {
                        endCaptureSignature(resultCode, viewModel, binding, fileUri);
                    }
                }
            };
        }
    }

    //Photo camera intent specific
        private void startCapturePhoto(FlowViewModel viewModel, Binding binding, Field field, View view) {

        // Re-runs this same method, so the permission checks repeat before the camera starts.
        Runnable callback =new Runnable() {
            @Override
            public void run() {
                startCapturePhoto(viewModel, binding, field, view);
            }
        };

        Runnable onfailed = new Runnable() {
            @Override
            public void run() {
                showWarnDialog("Permissions Denied", "We are unable to proceed, permissions denied!");
            }
        };

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(!checkPermission(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,

            }, callback, onfailed))
            { return;}

        }else {
            if(!checkPermission(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, callback, onfailed)) {
                return;
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        requireContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String currentDateandTime = dateFormat.format(new Date());

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, currentDateandTime);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        // The capture target comes from CameraUtil, like the signature target, and a null Uri
        // means no camera intent is sent.
        Uri fileUri = CameraUtil.getOutputMediaFileUri(CameraUtil.MEDIA_TYPE_IMAGE);

        if(field != null) {
            intent.putExtra(HEADER_TITLE, field.getPrompt());
        }
        if(fileUri != null) {
            // Store the document for the URI so the field can be updated later
            storeDocument(field, fileUri);

            // Start the Activity and Activate the Handler.
            // This allows us to update the bindings and view after Activity completes.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_CODE);
            onActivityResultHandler = new ActivityResultHandler() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(requestCode == CAPTURE_IMAGE_CODE) {
                        // checkLogin runs before the captured Uri is bound, so the login state is
                        // checked on return from the camera.
                        getCoreActivity().checkLogin();
                        endCapturePhoto(resultCode, viewModel, binding, fileUri, view);
                    }
                }
            };
        }
    }

    private boolean deleteFile(Uri uri){

        try {
            // Tries the plain path, then the canonical path, then the context's private files by
            // name. A missing file counts as success; true means no IOException occurred, not that
            // the file is gone.
            File file = new File(uri.getPath());
            if (!file.exists()){
                return true;
            }
            file.delete();
            if (file.exists()){
                file.getCanonicalFile().delete();
                if(file.exists()){
                    getContext().deleteFile(file.getName());
                }
            }
        }catch (IOException e) {
            Log.e(TAG, "Exception deleting file", e);
            return false;
        }
        return true;
    }


    private View bindSignatureField(final Form form, Field field, FlowViewModel viewModel) {
        final Binding binding = field.getBinding();
        View signatureView = inflate(R.layout.formfield_imageview_signature);

        final ImageView imageViewFieldSignature = signatureView.findViewById(R.id.imageView_formField_signature);

        bindFieldPrompt(form, field, signatureView);

        if(imageViewFieldSignature != null) {
            // As with photos, the bound value is cast to Uri.
            final Uri fieldValue = (Uri) viewModel.getBindingValue(binding);

            if(fieldValue != null) {
                // Uses the shared Picasso instance and fits the image inside the frame rather than
                // cropping it.
                Picasso.get().load(fieldValue).fit().centerInside().into(imageViewFieldSignature);
            }
            // Tapping, and auto-capture when the field asks for it and has no value, are set up
            // only on ENTRY forms.
            if(form.is("ENTRY")) {
                imageViewFieldSignature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCoreActivity().checkLogin();
                        startCaptureSignature(viewModel, binding, field);
                    }
                });

                if(fieldValue == null && field.isCaptureOnLoad()) {
                    signatureView.post(new Runnable() {
                        @Override
                        public void run() {
                            startCaptureSignature(viewModel, binding, field);
                        }
                    });
                }
            }
        }

        // Set frame's height in proportion to the screen's aspect ratio
        signatureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                signatureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics displayMetrics = signatureView.getContext().getResources().getDisplayMetrics();
                // Height is the width divided by the screen's height-to-width ratio. Example: a
                // 1080 x 2160 screen gives a ratio of 2.0, so a 1000 px wide frame gets 500 px of
                // height.
                float screenAspectRatio = (float) displayMetrics.heightPixels / (float) displayMetrics.widthPixels;
                FormFragment.this.setHeight(imageViewFieldSignature,  (int) (imageViewFieldSignature.getWidth() / screenAspectRatio));
            }
        });

        getCoreActivity().hideWaitDialog();
        return signatureView;
    }

    private View bindTextField(final Form form, final Field field, final FlowViewModel viewModel) {

        View editTextView = null;
        // The multiline layout is used as soon as either lines or maxLines is set.
        if(field.getLines() == null && field.getMaxLines() == null) {
            editTextView = getLayoutInflater().inflate(R.layout.formfield_edittext_singleline, null);
        } else {
            editTextView = getLayoutInflater().inflate(R.layout.formfield_edittext_multiline, null);
        }

        bindFieldPrompt(form, field, editTextView);

        final EditText editText = editTextView.findViewById(R.id.editText_formField);

        final Binding binding = field.getBinding();

        // Initialize field properties such as lines.
        // this may be lines, maxLines, or default.
        if(field.getLines() != null) {
            // A fixed line count also sets the width in ems to the same number.
            editText.setEms(field.getLines());
            editText.setLines(field.getLines());
        } else if(field.getMaxLines() != null) {
            editText.setMaxLines(field.getMaxLines());
        } else if(form.is("RESULT") == true) {
            // RESULT forms with no line settings allow up to 5 lines, so longer messages fit.
            editText.setMaxLines(5);
        } else {
            editText.setMaxLines(1);
            editText.setLines(1);
            editText.setSingleLine(true);
        }

        //Set hint on editBox
        if(!TextUtils.isEmpty(field.getPlaceHolder())){
            editText.setHint(field.getPlaceHolder());
        }

        // On the confirmation form and result, make everything read only
        if(form.is("CONFIRM") || form.is("RESULT") || field.isReadOnly() ) {
            editText.setEnabled(false);
        }
        if(field.getAndroidInputType() != null){
            editText.setInputType(field.getAndroidInputType());
        }

        if(binding != null) {
            Object fieldValue = viewModel.getBindingValue(binding);
            if(fieldValue != null) {
                editText.setText(fieldValue.toString());
                // Phone-type fields show the normalised number instead of the raw bound value.
                if(field.getAndroidInputType() != null &&
                        field.getAndroidInputType().equals(AndroidInputType.TYPE_CLASS_PHONE)){
                    editText.setText(MsisdnUtil.normalizeMsisdn(fieldValue.toString()));
                }
            } else if(form.is("RESULT")) {
                // RESULT forms hide a bound field with no value by returning null.
                return null;
            }

            // On actual focus lost in field, do validation
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Runs the validations only when focus leaves the field. The view passed in is
                    // the EditText itself, which validateField still finds because findViewById
                    // matches a view's own id.
                    if(!hasFocus) {
                        List<FieldValidation> validations;

                        // Do not continue if there are no validations
                        if(field.getValidations() == null) return;

                        // Iterate through validations and save validation results
                        validations = field.getValidations();
                        boolean fieldValid = true;
                        for(FieldValidation validation : validations) {

                            // Checks the Binding object's own value rather than the view model's
                            // value, so optional fields are skipped unless that value is set.
                            if(field.isRequired()
                                    || (field.getBinding().getValue() != null
                                    && !field.getBinding().getValue().toString().isEmpty())) {

                                // validateField is called before the &&, so every validation runs
                                // and sets its error mark even after an earlier one failed.
                                fieldValid = validateField(field, view, viewModel, validation) && fieldValid;
                            }
                        }
                    }
                }
            });

            // On each text change, update the binding value for the field
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if(binding != null) {
                        // Phone numbers are stored only once the text reaches msisdn_min_length;
                        // shorter input leaves the previously stored value in place. Other fields
                        // store the raw text on every change.
                        if(field.getAndroidInputType() != null &&
                                field.getAndroidInputType().equals(AndroidInputType.TYPE_CLASS_PHONE)
                        ){
                            //Auto normalize phone numbers
                            if(editText.getText().toString().length()
                                    >= ResourceUtil.getInteger(R.integer.msisdn_min_length)) {
                                ReflectionUtil.setFieldValue(viewModel, binding.getPath(),
                                        MsisdnUtil.normalizeMsisdn(
                                                editText.getText().toString()));
                            }
                        } else {
                            ReflectionUtil.setFieldValue(viewModel, binding.getPath(), editText.getText().toString());
                        }
                    }
                }
            });
        } else if(field.getValue() != null) {
            // Without a binding the static value is shown and edits are not stored.
            editText.setText(String.valueOf(field.getValue()));
        }

        return editTextView;
    }

    private View bindPinField(final Form form, final Field field, final FlowViewModel viewModel){

        View pinView = getLayoutInflater().inflate(R.layout.formfiled_edittext_pin, null);
        LinearLayout layoutPinEnter = pinView.findViewById(R.id.enteredPin);

        final Binding binding = field.getBinding();
        // The PIN buffer is a fragment field shared by the key listeners and cleared on each bind.
        pinText = "";

        if(binding != null) {
            Object fieldValue = ReflectionUtil.getFieldValue(viewModel, binding.getPath());
            if(fieldValue != null) {
                // Only a bound value exactly 4 characters long is preloaded into the buffer; its
                // dots are drawn only after the first key press.
                if(fieldValue.toString().length() == 4){
                    pinText = fieldValue.toString();
                }
            }else if(form.is("RESULT")){
                return null;
            }
            // Positions 0 to 9 hold the digit keys, 10 Enter and 11 Delete; the loop below calls a
            // method on each, so the layout must provide all twelve.
            final View[] views = new View[12];

            views[0] = pinView.findViewById(R.id.numpad0);
            views[1] = pinView.findViewById(R.id.numpad1);
            views[2] = pinView.findViewById(R.id.numpad2);
            views[3] = pinView.findViewById(R.id.numpad3);
            views[4] = pinView.findViewById(R.id.numpad4);
            views[5] = pinView.findViewById(R.id.numpad5);
            views[6] = pinView.findViewById(R.id.numpad6);
            views[7] = pinView.findViewById(R.id.numpad7);
            views[8] = pinView.findViewById(R.id.numpad8);
            views[9] = pinView.findViewById(R.id.numpad9);
            views[10] = pinView.findViewById(R.id.numpadEnter);
            views[11] = pinView.findViewById(R.id.numpadDel);

            for (int i = 0; i<12; i++) {
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (view.getId() == R.id.numpad0){
                            pinText = pinText + "0";
                        }else if (view.getId() == R.id.numpad1){

                            pinText = pinText + "1";
                        }else if (view.getId() == R.id.numpad2){
                            pinText = pinText + "2";
                        }else if (view.getId() == R.id.numpad3){
                            pinText = pinText + "3";
                        }else if (view.getId() == R.id.numpad4){
                            pinText = pinText + "4";
                        }else if (view.getId() == R.id.numpad5){
                            pinText = pinText + "5";
                        }else if (view.getId() == R.id.numpad6){
                            pinText = pinText + "6";
                        }else if (view.getId() == R.id.numpad7){
                            pinText = pinText + "7";
                        }else if (view.getId() == R.id.numpad8){
                            pinText = pinText + "8";
                        }else if (view.getId() == R.id.numpad9){

                            pinText = pinText + "9";
                        }else if (view.getId() == R.id.numpadEnter){

                            // Enter with fewer than 4 digits shows a toast and leaves the buffer
                            // as it is.
                            if(pinText.length()<4){
                                Toast.makeText(getActivity(), "Invalid PIN number", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The PIN is handed to the view model for encryption at the binding
                            // path, and the flow advances directly without going through
                            // validateFields.
                            viewModel.bindEncryptedPinData(pinText, binding.getPath());
                            viewModel.goToNextStep();

                        }else if (view.getId() == R.id.numpadDel){
                            // Delete removes the last digit and does nothing on an empty buffer.
                            if(pinText.length()>0){
                                pinText = pinText .substring(0, pinText.length() - 1);
                    }
                }
                        // The dot row is rebuilt from scratch after every key, one dot per
                        // buffered character.
                        layoutPinEnter.removeAllViews();
                        for(int i=0; i<pinText.length(); i++){

                            layoutPinEnter.addView(getLayoutInflater().inflate(R.layout.layout_view_pin_full, null));
                        }

                        // Digit keys are disabled once the buffer exceeds 4 characters, that is at
                        // the fifth digit; Delete and Enter stay active, and nothing in this
                        // method enables the digits again.
                        if(pinText.length()>4){
                            disableDigitKeys(views);
                        }
                    }
                });
            }
            }
        return pinView;
    }

    private void disableDigitKeys(View[] keys){
        for (View view : keys){

            // Only the Delete and Enter keys are left enabled.
            if(view.getId() != R.id.numpadDel && view.getId() != R.id.numpadEnter){
                view.setEnabled(false);
            }
        }
    }

    private boolean checkCameraPermissions() {
        // Uses the checkPermission overload without callbacks and returns its result directly.
        return checkPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void launchAndroid33plus(Runnable callback, Runnable onfailed) {

        String[] android33Permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO,

        };
        checkPermission(android33Permissions, callback, onfailed);
    }

    private void storeDocument(Field field, Uri fileUri) {
        String fullFileName = fileUri.toString();
        String id = fullFileName.substring(fullFileName.lastIndexOf('/') + 1);

        // Scaled files created through the File API lack the file scheme, so prepend it.
        if (id.startsWith("SCALED") && !fullFileName.startsWith("file:/")){
            // A segment starting with "SCALED" in a Uri lacking "file:/" gets "file:" prepended,
            // so the stored id has a scheme. Names written by resizeImage start with "SCALEDDOWN".
            fullFileName = "file:" + fullFileName;
        }

        Document document = new Document();
        // The Document is keyed by the full Uri string, and the field prompt becomes its display
        // name.
        document.setId(fullFileName);
        document.setDisplayName(field.getPrompt());
        document.setType(field.getDocumentType());

        // Default the status to invalid and replace the stored document
        document.setStatus("INVALID");
        // replace overwrites any Document with the same id, so retaking a photo into the same file
        // keeps a single row.
        documentDao.replace(document);
    }

    /**
     * Performs validation checks on a field based on rules in a FieldValidation object.
     *
     * @param field            Field object defining the field to be validated
     * @param fieldView        The view representing the field
     * @param viewModel        View model
     * @param validation      Property of field object that presents field validation rules
     * @return boolean         Field validation status
     */
    private boolean validateField(Field field, View fieldView, FlowViewModel viewModel, FieldValidation validation) {

        Binding binding = field.getBinding();

        FieldValidator validator = FieldValidator.of(validation);

        // A validation type with no matching validator counts as passed.
        if (validator == null) return true;

        switch (field.getType()) {
            // TEXT, AMOUNT and DATE share one branch through fall-through. Types not listed in
            // this switch pass, including text-like types that bindField renders with
            // bindTextField.
            case "TEXT":

            case "AMOUNT":

            case "DATE":
                EditText editText = fieldView.findViewById(R.id.editText_formField);

                if (editText == null) return true;

                boolean valid = false;

                if(editText.getText() != null) {
                    if(editText instanceof CurrencyEditText) {
                        // Amount fields are validated as BigDecimal, raw cents divided by 100,
                        // e.g. 1250 becomes 12.5.
                        valid = validator.validate(BigDecimal.valueOf(((CurrencyEditText) editText).getRawValue()).divide(BigDecimal.valueOf(100)));
                    } else {
                        //Parse the EditText
                        if(field.getType().equals("DATE")){
                            Date date;
                            try {
                                // Dates are parsed with the field's display format; a parse
                                // failure shows the exception message on the field and fails
                                // validation.
                                date = DateUtil.parse(editText.getText().toString(),field.getDateFormat());
                            }catch (Exception e){
                                editText.setError(e.getMessage());
                                return false;
                            }
                            valid = validator.validate(date);
                        }
                        else {
                            valid = validator.validate(editText.getText().toString());
                        }
                    }
                } else {
                    valid = validator.validate(null);
                }

                if (!valid) {
                    // The validator's error text appears on the edit text, and a pass clears any
                    // earlier error.
                    editText.setError(validator.getErrorText());
                } else {
                    editText.setError(null);
                }


                return valid;

            case "SELECT_LIST":
                Spinner spinner = fieldView.findViewById(R.id.spinner_formField);

                if (spinner == null) return true;

                boolean isSelectionValid = false;

                if (spinner.getSelectedItem() != null) {
                    // Validates the selected item's displayed prompt, not the option value stored
                    // in the binding.
                    isSelectionValid = validator.validate(spinner.getSelectedItem().toString());
                } else {
                    isSelectionValid = validator.validate(null);
                }

                // Set error in selected view, if list is not populated, then selected view wont exist
                if (spinner.getSelectedView() != null && spinner.getSelectedView() instanceof TextView) {
                    if (!isSelectionValid) {
                        ((TextView) spinner.getSelectedView()).setError(validator.getErrorText());
                    } else {
                        ((TextView) spinner.getSelectedView()).setError(null);
                    }
                }

                return isSelectionValid;

            case "PIN":
                // Looks for a view with id editTextPinField; when the layout has none, validation
                // passes.
                EditText editTextPinField = fieldView.findViewById(R.id.editTextPinField);

                if (editTextPinField == null) return true;

                boolean isPinValid = false;

                // Get text selected
                if (editTextPinField.getText() == null) {
                    isPinValid = validator.validate(null);
                } else {
                    isPinValid = validator.validate(editTextPinField.getText().toString());
                }

                // Clear the error when valid, otherwise show the error text
                if (isPinValid) {
                    editTextPinField.setError(null);
                } else {
                    editTextPinField.setError(validator.getErrorText());
                }
                return isPinValid;

            case "SIGNATURE":

            case "PHOTO":

                // Validates the bound Uri string. The error shows on an optional proxy EditText,
                // because an image view cannot show one.
                EditText editTextProxy = fieldView.findViewById(R.id.editText_validation_proxy);

                if (binding == null) return true;

                Uri fieldValue = (Uri) viewModel.getBindingValue(field.getBinding());

                boolean isFieldValid = false;

                if (fieldValue != null) {
                    isFieldValid = validator.validate(fieldValue.toString());
                } else {
                    isFieldValid = validator.validate(null);
                }

                if (editTextProxy != null) {
                    // Clear the error when valid, otherwise show the error text
                    if (isFieldValid) {
                        editTextProxy.setError(null);
                    } else {
                        editTextProxy.setError(validator.getErrorText());
                    }
                }

                return isFieldValid;

            case "BOOLEAN":
                CheckBox checkBoxField = fieldView.findViewById(R.id.checkBox_formField);

            //currently aimed at terms and conditions
            if ("IS_EMPTY".equals(validation.getType())) {
                boolean isChecked = checkBoxField.isChecked();

                //if checkbox unchecked,  show error message
                if (!isChecked) {
                    checkBoxField.setError(validator.getErrorText());

                } else {
                    checkBoxField.setError(null);
                }

                return isChecked;
            }

                break;

            default:

                break;
        }

        return true;
    }

    /**
     * Validates all fields on a given form based on validations in their respective Field instances.
     *
     * @param form Form to validate fields on.
     * @return boolean True if the fields are valid, false if not.
     */
    private boolean validateFields(Form form) {

        FlowViewModel viewModel = getViewModel();

        // A CAPTURE_EXTERNAL step is judged only by the view model's external-capture check, and
        // the form's fields are ignored.
        if(viewModel.getCurrentStep().is("CAPTURE_EXTERNAL")) {
            boolean externalCaptureValid = getViewModel().validateCaptureExternal();
            if(!externalCaptureValid) {
                Toast.makeText(getActivity(), "Please capture from external device", Toast.LENGTH_LONG).show();
            }
            return externalCaptureValid;
        }

        // Only ENTRY and PIN forms validate their fields; every other kind passes.
        if(!form.is("ENTRY") && !form.is("PIN") ) {
            return true;
        }

        List<Field> fields = form.getFields();
        boolean fieldValid = true;
        List<FieldValidation> validations;

        for(int i = 0; i < fields.size(); ++i) {
            Field field = fields.get(i);

            if(field.isActive()) {
                // Finds the bound view by the same "field_" index tag that bindFields gave it.
                View fieldView = this.getView().findViewWithTag(VIEWTAG_PREFIX + i);

                validations = field.getValidations();

                // Required fields always get an IS_EMPTY validation
                if(field.isRequired() == true) {

                    // A required field gets an IS_EMPTY validation with parameter "false" added at
                    // the front unless it already has one. Example: [REGEX] becomes [IS_EMPTY,
                    // REGEX]. An existing list is changed in place, while a newly created list is
                    // not stored on the field.
                    validations = validations == null ? new LinkedList<FieldValidation>() : validations;

                    //check if validation already exists
                    //if it does, do nothing
                    if(!Util.contains(validations, new Predicate<FieldValidation>() {
                        @Override
                        public boolean apply(FieldValidation input) {
                            return "IS_EMPTY".equals(input.getType());
                        }
                    } ) ) {
                        validations.add(0, new FieldValidation() {{
                            setType("IS_EMPTY");
                            setParams(Arrays.asList(String.valueOf(false)));
                        }});
                    }
                }

                // Iterate through validations and save field validation results
                if(validations != null && (field.isRequired() || (viewModel.getBindingValue(field.getBinding()) != null
                        && !viewModel.getBindingValue(field.getBinding()).toString().isEmpty())) ){

                    // Validations run only when the field is required or holds a non-empty value,
                    // so an optional field left empty always passes.
                    for(FieldValidation validation : validations) {
                        // Every validation runs, so each sets or clears its error mark, and
                        // fieldValid stays false after the first failure.
                        boolean valid = validateField(field, fieldView, viewModel, validation);

                        if(fieldValid && valid) {
                            fieldValid = true;
                            continue;
                        }

                        fieldValid = false;

                    }
                }
            }
        }

        // Check the entered first and last name against the customer names of the enrollment
        Field customerFirstNameField = fields.stream().filter(field -> field.getBinding().getPath().equals("request.additionalData.USER.firstName")).findFirst().orElse(null);
        Field customerLastNameField = fields.stream().filter(field -> field.getBinding().getPath().equals("request.additionalData.USER.lastName")).findFirst().orElse(null);
       // Applies only when the form binds both request.additionalData.USER.firstName and lastName,
       // and it runs after the field validations. It can fail the form even when every field
       // passed, and returns false as soon as a name is not found.
       if(customerFirstNameField!=null && customerLastNameField!=null){
           Object customerFirstNameFieldValue= ReflectionUtil.getFieldValue(viewModel, customerFirstNameField.getBinding().getPath());
           Object customerLastNameFieldValue= ReflectionUtil.getFieldValue(viewModel, customerLastNameField.getBinding().getPath());

           // Reads authResponse.additionalData.ENROLLMENT.additionalData.CustomerName and copies
           // that list so entries can be removed.
           Map<String, Object> additionalData = (Map<String, Object>) viewModel.getAuthResponse().get("additionalData");
           Map<String, Object> enrollment = (Map<String, Object>) additionalData.get("ENROLLMENT");
           Map<String, Object> additionalDataFromApi = (Map<String, Object>) enrollment.get("additionalData");
           List<Object> customerNames = new ArrayList<Object>((List<Object>) additionalDataFromApi.get("CustomerName"));

           if(customerFirstNameFieldValue!=null && customerNames.contains(customerFirstNameFieldValue)){

               // The first name is removed before the last name is checked, so both must be
               // separate entries. Example: names ["A", "B"] accept first A and last B, but reject
               // first A and last A.
               customerNames.remove(customerFirstNameFieldValue);

               if(customerLastNameFieldValue != null && customerNames.contains(customerLastNameFieldValue)){
                   customerNames.remove(customerLastNameFieldValue);
               }else{
                  ((TextView)((Spinner)this.getView().findViewWithTag(VIEWTAG_PREFIX + fields.indexOf(customerLastNameField)).findViewById(R.id.spinner_formField)).getSelectedView())
                           .setError("Please check first and last name input");
                  return false;
               }
           }else{
               ((TextView)((Spinner)this.getView().findViewWithTag(VIEWTAG_PREFIX + fields.indexOf(customerFirstNameField)).findViewById(R.id.spinner_formField)).getSelectedView())
                       .setError("Please check first and last name input");
               return false;
           }


        }

        // Reached only when the name check passes or does not apply, and then reports the combined
        // field result.
        return fieldValid;
    }

    private void setResultImage(Form form, FlowViewModel viewModel) {
        ImageView imageView = getView().findViewById(R.id.imageview_form_result);

        if(imageView != null) {
            // A success or fail icon shows when the form defines one; otherwise the image is
            // hidden.
            if(viewModel.isResponseSuccessful()) {
                if(form.getSuccessIcon() != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(form.getSuccessIcon());
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                if(form.getFailIcon() != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(form.getFailIcon());
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets height of view, keeping width constant.
     * @param view View to set height to.
     * @param newHeight New height.
     */
    private void setHeight(View view, int newHeight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The height is changed on the existing layout params, and reassigning them makes the view
        // lay out again; the width is kept.
        layoutParams.height = newHeight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets width of view, keeping height constant.
     *
     * @param view View to set width to.
     * @param newWidth New width.
     */
    private void setWidth(View view, int newWidth) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Same approach as setHeight, changing only the width.
        layoutParams.width = newWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * End the future task of captureSignature Activity by populating the field and updating view model.
     * @param resultCode Result code from the activity.
     * @param viewModel View model to update bindings.
     * @param binding Path of binding to update on the view model.
     * @param fileUri File to save activity data into.
     */
    private void endCaptureSignature(int resultCode, FlowViewModel viewModel, Binding binding, Uri fileUri) {
        if(resultCode == Activity.RESULT_OK) {
            // On success the file Uri becomes the bound value, and onResume then shows the
            // signature.
            ReflectionUtil.setFieldValue(viewModel, binding.getPath(), fileUri);
        } else {
            // On cancel the file is removed first, and its Document row only when deleteFile
            // reports success.
            if(deleteFile(fileUri)){
                documentDao.delete(fileUri.toString());
            }
        }
    }

    /**
     * End the future task of capturePhoto Activity by populating the field and updating view model.
     * @param resultCode Result code from the activity.
     * @param viewModel View model to update bindings.
     * @param binding Path of binding to update on the view model.
     * @param fileUri File to save activity data into.
     * @param view View field to update when data has been retrieved.
     */
    private void endCapturePhoto(int resultCode, FlowViewModel viewModel, Binding binding, Uri fileUri, View view) {
        if(resultCode == Activity.RESULT_OK) {
            // Update binding value to fileUri
            ReflectionUtil.setFieldValue(viewModel, binding.getPath(), fileUri);
        } else {
            // On cancel the empty capture file is removed, and its Document row only when
            // deleteFile reports success.
            if(deleteFile(fileUri)){
                // Delete file if cancelled by user
                // prevents having extra files when camera is cancelled
                documentDao.delete(fileUri.toString());
            }
        }
    }

    private Uri resizeImage(Uri mainImage){
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Bitmap mainImageBitmap = BitmapFactory.decodeFile(mainImage.getPath());
        BigDecimal width = BigDecimal.valueOf(mainImageBitmap.getWidth());
        BigDecimal height = BigDecimal.valueOf(mainImageBitmap.getHeight());

        // Scales each side to 20% and then rotates 90 degrees. Example: 4000 x 3000 becomes 800 x
        // 600, then 600 x 800 after rotation. BigDecimal(0.2) is built from a double, and intValue
        // truncates the tiny excess.
        BigDecimal ratio = new BigDecimal(0.2);

        BigDecimal resizedWidth = width.multiply(ratio);
        BigDecimal resizedHeight = height.multiply(ratio);
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mainImageBitmap,resizedWidth.intValue(),resizedHeight.intValue(), true);
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap,0,0,scaledBitmap.getWidth(),scaledBitmap.getHeight(), matrix, true);

        // Saved in the public DCIM folder as "SCALEDDOWN" plus the original file name, matching
        // the "SCALED" check in storeDocument.
        File scaledDown =new File(directory ,"SCALEDDOWN"+ mainImage.getPath().substring(mainImage.getPath().lastIndexOf("/")+1));
        try {

            // Compress the image

            FileOutputStream out = new FileOutputStream(scaledDown, false);

            // Written as JPEG at quality 100. Any exception during writing is swallowed, and the
            // Uri below is returned either way.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();

            out.close();
            mainImageBitmap.recycle();
            rotatedBitmap.recycle();

        } catch (Exception e) {

        }

        // File.toURI gives a "file:" Uri, so storeDocument does not need to add the scheme.
        return Uri.parse(scaledDown.toURI().toString());
    }

}
