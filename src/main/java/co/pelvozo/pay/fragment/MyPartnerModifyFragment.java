/*
 * Edits the client's contact name, phone and email. onCreateView takes the field to focus from the
 * action's arg3 ("0", "1" or "2"), prefills all three inputs from the cached user info, and wires
 * submit. submitContactInfo rejects a form with all fields empty, and rejects one matching the
 * cached values. Otherwise it sends the update behind a loading dialog. On success it writes the
 * new values into the UserInfo object read at creation and posts Event(1004).
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;

import de.greenrobot.event.EventBus;

public class MyPartnerModifyFragment extends BaseFragment {
    View rootView;
    UserInfo userInfo;
    /**
     * Set from the opening action's arg3; stays null when the page opens without an action.
     */
    String focusField;
    EditText contactNameInput;
    EditText contactPhoneInput;
    EditText contactEmailInput;

    private void submitContactInfo() {
        String contactName = contactNameInput.getText().toString();
        String contactPhone = contactPhoneInput.getText().toString();
        String contactEmail = contactEmailInput.getText().toString();

        // Rejected only when all three are empty; a single filled field is enough, and the empty
        // ones are sent as empty strings.
        if (TextUtils.isEmpty(contactName) && TextUtils.isEmpty(contactPhone) && TextUtils.isEmpty(contactEmail)) {
            DialogHelper.showToastById(getContext(), R.string.my_partner_contact_input_need);
            return;
        }

        // The unchanged check runs only when cached contact data exists; with none, any non-empty
        // form is sent.
        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            boolean noNeedModify = true;
            // A null cached value never equals the input, so an empty field against a null cached
            // phone still counts as a change.
            if (!contactName.equals(userInfo.getClient().getClient().getContact_person())) {
                noNeedModify = false;
            }
            if (!contactPhone.equals(userInfo.getClient().getClient().getContact_phone())) {
                noNeedModify = false;
            }
            if (!contactEmail.equals(userInfo.getClient().getClient().getContact_email())) {
                noNeedModify = false;
            }
            // Example: all three inputs still equal their prefilled values, so the nothing-changed
            // toast shows and no request is made.
            if (noNeedModify) {
                DialogHelper.showToastById(getContext(), R.string.my_partner_contact_input_nothing);
                return;
            }
        }

        final Dialog dialog = DialogHelper.showLoadingDialog(getContext());
        // Passes null as the fourth argument, so only the three contact fields come from this
        // form.
        UserManager.getInstance(getContext()).updateContactInfo(contactName, contactPhone, contactEmail, null, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DialogHelper.showToastById(getContext(), R.string.my_partner_contact_modify_success);
                // Updates the same UserInfo object read in onCreateView, so its contact values
                // match what the server accepted.
                if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
                    userInfo.getClient().getClient().setContact_person(contactName);
                    userInfo.getClient().getClient().setContact_phone(contactPhone);
                    userInfo.getClient().getClient().setContact_email(contactEmail);
                }
                dialog.dismiss();
                // Posted after the cached values are updated, so any listener reacting to it reads
                // the new contact data.
                EventBus.getDefault().post(new Event(1004));
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialog.dismiss();
                DialogHelper.showToast(getContext(), errorMessage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_partner_update, container, false);
        // getActionArg may give null, in which case no field is focused on purpose.
        Action action = (Action) getActionArg();
        if (action != null) {
            focusField = action.arg3;
        }
        contactNameInput = (EditText) rootView.findViewById(R.id.edtContactName);
        contactPhoneInput = (EditText) rootView.findViewById(R.id.edtContactPhone);
        contactEmailInput = (EditText) rootView.findViewById(R.id.edtContactEmail);

        DialogHelper.bindClearButton(getContext(), contactNameInput, true);
        DialogHelper.bindClearButton(getContext(), contactPhoneInput, true);
        DialogHelper.bindClearButton(getContext(), contactEmailInput, true);

        userInfo = UserManager.getInstance(getContext()).getUserInfo();
        // Prefilling is what makes the unchanged check in submitContactInfo meaningful: untouched
        // inputs equal the cached values.
        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            contactNameInput.setText(userInfo.getClient().getClient().getContact_person());
            contactPhoneInput.setText(userInfo.getClient().getClient().getContact_phone());
            contactEmailInput.setText(userInfo.getClient().getClient().getContact_email());
        }

        // Any other value, or none, leaves focus where the layout puts it.
        if ("0".equals(focusField)) {
            contactNameInput.requestFocus();
        } else if ("1".equals(focusField)) {
            contactPhoneInput.requestFocus();
        } else if ("2".equals(focusField)) {
            contactEmailInput.requestFocus();
        }

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitContactInfo();
            }
        });

        return rootView;
    }
}
