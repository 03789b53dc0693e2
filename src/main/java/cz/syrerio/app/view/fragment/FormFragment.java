/*
 * Builds a dynamic form from a section's field definitions, checks required entries and posts the
 * answers to the server. setForm turns each field, sorted by its order, into a form view appended
 * to mForm. The send button, validation, reset and text collection then all walk mForm's children
 * in that same order through IFormView. During a send the button stays disabled until the request
 * completes or fails. The subscription is kept in mSendDisposable so it can be disposed in
 * onDestroy.
 */
package cz.syrerio.app.view.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Field;
import cz.syrerio.app.service.model.appdata.FieldItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.form.FormCheckboxView;
import cz.syrerio.app.view.form.FormNumberView;
import cz.syrerio.app.view.form.FormSelectView;
import cz.syrerio.app.view.form.FormTextView;
import cz.syrerio.app.view.form.FormTextareaView;
import cz.syrerio.app.view.form.FormTitleView;
import cz.syrerio.app.view.form.FormWebView;
import cz.syrerio.app.view.form.IFormView;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;

import timber.log.Timber;

public class FormFragment extends BaseFragment {

    private LinearLayout mForm;
    private TextView mGdprText;
    private Button mSendButton;
    /**
     * The running send, disposed with the fragment so its callbacks do not outlive it.
     */
    private Disposable mSendDisposable;

    public static FormFragment newInstance(Section section, Theme theme) {
        return (FormFragment) initFragment(new FormFragment(), section, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.form_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);

        setHeader(view);

        // Only when the theme marks this as an added fragment: the options menu is enabled, the
        // activity's toolbar container gets end padding, and the form takes the theme's content
        // colour as its background.
        if (getTheme().getAddedFragment()) {
            setHasOptionsMenu(true);
            
            int toolbarRight = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);

            if (getActivity() != null) {
                LinearLayout toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
                if (toolbarContainer != null) {
                    toolbarContainer.setPadding(0, 0, toolbarRight, 0);
                }
            }

            int backgroundColor = ColorUtils.parseColor(getTheme().getContentColor());
            view.setBackgroundColor(backgroundColor);
        }

        mForm = view.findViewById(R.id.form_container);
        mGdprText = view.findViewById(R.id.form_gdpr);
        mSendButton = view.findViewById(R.id.form_send);

        setForm();
        setGdprText();
        setButton();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The disposable exists only after a send has subscribed, so it stays null when the user
        // never pressed send.
        if (mSendDisposable != null) {
            mSendDisposable.dispose();
        }
    }

    private void setForm() {
        ArrayList<Field> formFields = getFormFields(getSection());

        int contentTextColor = ColorUtils.parseColor(getTheme().getContentTextColor());

        int contentColor = ColorUtils.parseColor(getTheme().getContentColor());
        int darkColor = Color.BLACK;
        int lightColor = Color.WHITE;
        // Input text contrasts with the content background. It is white on a dark content colour
        // and black on a light one.
        int inputColor = ColorUtils.isColorDark(contentColor) ? lightColor : darkColor;

        for (Field field : formFields) {
            // The field type string picks the view. Any unrecognised type is logged and gets no
            // view, so it is left out of validation and of the sent text.
            switch (field.getType()) {
                case "title": {
                    FormTitleView formTitleView = new FormTitleView(getContext());
                    formTitleView.setTitle(field.getName());
                    formTitleView.setTitleColor(contentTextColor);
                    formTitleView.setDividerColor(contentTextColor);
                    mForm.addView(formTitleView);
                    break;
                }
                case "content": {
                    FormWebView formWebLinkView = new FormWebView(getContext(), getTheme(), getActivity());
                    formWebLinkView.setContent(field.getName());
                    mForm.addView(formWebLinkView);
                    break;
                }
                case "text": {
                    FormTextView formTextView = new FormTextView(getContext(), field.getRequired());
                    formTextView.setTextHint(field.getName());
                    formTextView.setColor(contentTextColor);
                    formTextView.setTextColor(inputColor);
                    mForm.addView(formTextView);
                    break;
                }
                case "number": {
                    FormNumberView formNumberView = new FormNumberView(getContext(), field.getRequired());
                    formNumberView.setTextHint(field.getName());
                    formNumberView.setColor(contentTextColor);
                    formNumberView.setTextColor(inputColor);
                    mForm.addView(formNumberView);
                    break;
                }
                case "textarea": {
                    FormTextareaView formTextareaView = new FormTextareaView(getContext(), field.getRequired());
                    formTextareaView.setTextHint(field.getName());
                    formTextareaView.setColor(contentTextColor);
                    formTextareaView.setTextColor(inputColor);
                    mForm.addView(formTextareaView);
                    break;
                }
                case "select": {
                    FormSelectView formSelectView = new FormSelectView(getContext(), field.getRequired());
                    formSelectView.setTextHint(field.getName());
                    formSelectView.setColor(contentTextColor);
                    formSelectView.setTextColor(inputColor);
                    // Select options are the section's field items whose field id matches this
                    // field, in their own order.
                    ArrayList<FieldItem> items = getFormFieldItems(getSection(), field.getId());
                    formSelectView.setItems(items);
                    mForm.addView(formSelectView);
                    break;
                }
                case "checkbox": {
                    FormCheckboxView formCheckboxView = new FormCheckboxView(getContext(), field.getRequired());
                    formCheckboxView.setTitle(field.getName());
                    formCheckboxView.setTitleColor(contentTextColor);
                    // Checkbox options are chosen the same way as select options, and the content
                    // text colour is passed through for them.
                    ArrayList<FieldItem> items = getFormFieldItems(getSection(), field.getId());
                    formCheckboxView.setItems(items, contentTextColor);
                    mForm.addView(formCheckboxView);
                    break;
                }
                default:
                    Timber.e("Unknown Field type: %s", field.getType());
            }
        }
    }

    private void setGdprText() {
        String gdpr = getSection().getGdprText();
        // A null or empty GDPR text hides the view instead of showing an empty block.
        if (gdpr != null && !gdpr.equals("")) {
            int contentTextColor = ColorUtils.parseColor(getTheme().getContentTextColor());
            // The link movement method lets links inside the HTML be tapped. Link colour matches
            // the body text colour.
            mGdprText.setMovementMethod(LinkMovementMethod.getInstance());
            mGdprText.setTextColor(contentTextColor);
            mGdprText.setLinkTextColor(contentTextColor);
            // FROM_HTML_MODE_LEGACY is zero, so the combined flags equal FROM_HTML_MODE_COMPACT
            // alone.
            mGdprText.setText(Html.fromHtml(gdpr, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            mGdprText.setVisibility(View.GONE);
        }
    }

    private void setButton() {
        int headerColor = ColorUtils.parseColor(getTheme().getHeaderColor());
        int headerTextColor = ColorUtils.parseColor(getTheme().getHeaderTextColor());
        ColorStateList backgroundColorStateList = ColorStateList.valueOf(headerColor);
        mSendButton.setBackgroundTintList(backgroundColorStateList);
        mSendButton.setText(getSection().getConfirm());
        mSendButton.setTextColor(headerTextColor);
        // Validation stops at the first required child that is empty and names it in the message.
        // For example, if the second and fourth fields are both required and empty, only the
        // second one is reported. Children that are not IFormView are logged and skipped.
        mSendButton.setOnClickListener(v -> {
            boolean isRequiredCheck = true;
            String errorMessage = getString(R.string.form_error_required_general);

            for (int i = 0; i < mForm.getChildCount(); i++) {
                View view = mForm.getChildAt(i);

                if (view instanceof IFormView) {
                    IFormView iFormView = (IFormView) view;
                    if (iFormView.isRequired() && iFormView.isEmpty()) {
                        isRequiredCheck = false;
                        errorMessage = getString(R.string.form_error_required, iFormView.getName());
                        break;
                    }
                } else {
                    Timber.e("Unknown Form item: %s", view.toString());
                }
            }

            if (isRequiredCheck) {
                // The button is disabled before sending so repeated taps cannot start a second
                // request. onError or onComplete turns it back on.
                mSendButton.setEnabled(false);
                sendAppForm();
            } else {
                showAlertDialog(errorMessage);
            }
        });
    }

    private void sendAppForm() {
        AppManagerRemoteRepo appManagerRepo = new AppManagerRemoteRepo();

        // The form text is collected on the main thread when the send starts. The request runs on
        // the io scheduler and every callback is delivered on the main thread, so the views can be
        // touched there.
        appManagerRepo.sendAppForm(getSection().getId(), getFormText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept so onDestroy can cut off callbacks that would
                        // otherwise reach a destroyed fragment.
                        mSendDisposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<Info> sendAppFormResponse) {
                        // Only a successful response clears the form. After a server-side failure
                        // the user's entries stay so they can retry.
                        if (sendAppFormResponse.success) {
                            showAlertDialog(R.string.form_success, 0);
                            resetForm();
                        } else {
                            showAlertDialog(R.string.form_error, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error does not reach onComplete, so the button has to be re-enabled
                        // here as well.
                        mSendButton.setEnabled(true);
                        Timber.e(e);
                        showAlertDialog(R.string.form_error, 0);
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext for a normal response and re-enables sending whether
                        // the response reported success or not.
                        mSendButton.setEnabled(true);
                    }
                });
    }

    private void resetForm() {
        // Each form view clears its own state. The keyboard is then hidden because the focused
        // input was just emptied.
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View view = mForm.getChildAt(i);

            if (view instanceof IFormView) {
                IFormView iFormView = (IFormView) view;
                iFormView.reset();
            } else {
                Timber.e("Unknown Form item: %s", view.toString());
            }
        }

        hideKeyboard(getActivity());
    }

    private String getFormText() {
        StringBuilder formText = new StringBuilder();

        // The parts are joined in child order with no separator added here. Any separators or
        // labels must come from each view's own getFormText.
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View view = mForm.getChildAt(i);

            if (view instanceof IFormView) {
                IFormView iFormView = (IFormView) view;
                formText.append(iFormView.getFormText());
            } else {
                Timber.e("Unknown Form item: %s", view.toString());
            }
        }

        return formText.toString();
    }

    private ArrayList<Field> getFormFields(Section section) {
        ArrayList<Field> fields = section.getFields();
        // Sorts the list returned by the section in place, ascending by order. Fields with orders
        // 3, 1, 2 come out as 1, 2, 3.
        fields.sort(Comparator.comparingInt(Field::getOrder));
        return fields;
    }

    private ArrayList<FieldItem> getFormFieldItems(Section section, int id) {
        ArrayList<FieldItem> fieldItems = section.getFieldItems();
        ArrayList<FieldItem> itemArrayList = new ArrayList<>();

        // Each call scans all of the section's field items and copies the matches into a new list,
        // so the section's own list is left unsorted. For field id 5, items with field id 5 and
        // orders 2 and 1 are returned as 1, 2.
        for (FieldItem fI : fieldItems) {
            if (fI.getFieldId() == id) {
                itemArrayList.add(fI);
            }
        }

        itemArrayList.sort(Comparator.comparingInt(FieldItem::getOrder));
        return itemArrayList;
    }

}
