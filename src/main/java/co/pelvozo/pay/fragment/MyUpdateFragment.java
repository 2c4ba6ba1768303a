/*
 * Edits one profile field. The launching Action supplies the label, current value and field key,
 * and the title comes from the activity's intent. Submitting sends the new text through
 * UserManager.updateUserField under that key, posts an event with code 1004 on success and closes
 * the page.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;

import de.greenrobot.event.EventBus;

public class MyUpdateFragment extends BaseFragment implements View.OnClickListener {

    private Button submitButton;
    private EditText valueInput;
    private TextView keyLabel;

    private String label;
    /**
     * Key under which the new value is sent; it stays null if no Action was passed.
     */
    private String fieldKey;
    private String initialValue;
    private View rootView;

    /**
     * Refuses empty input with a toast before any request. The loading overlay is removed in both
     * callbacks.
     */
    public void submitUpdate() {
        if (TextUtils.isEmpty(valueInput.getText())) {
            DialogHelper.showToastById(getContext(), R.string.my_menu_material_fill);
            return;
        }
        showDefaultLoading();
        UserManager.getInstance(getContext()).updateUserField(fieldKey, valueInput.getText().toString(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DialogHelper.showToastById(getContext(), R.string.my_partner_contact_modify_success);
                dismissLoading();
                // 发送提交成功的消息
                EventBus.getDefault().post(new Event(1004));
                // The page may already be closed by the user; the list above still reloads.
                if (getActivity() != null) {
                    getActivity().finish();
                }

            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoading();
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    /**
     * Only the submit button is given this listener here, so a click always submits.
     */
    @Override
    public void onClick(View v) {
        submitUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vgContainer, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_update, vgContainer, false);
        // 设置标题栏
        setupToolbar(rootView);
        // The title is read from the hosting activity's intent extra, not from the Action.
        String titleName = getActivity().getIntent().getStringExtra("EXTRA_TITLE_NAME");
        toolbar.setTitle(titleName);

        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        valueInput = (EditText) rootView.findViewById(R.id.et_value);
        keyLabel = (TextView) rootView.findViewById(R.id.tv_key);

        // arg3 is the label, arg4 the prefilled value and arg5 the field key. With no Action the
        // input starts empty and the field key stays null.
        Action action = (Action) getActionArg();
        if (null != action) {
            label = action.arg3;
            initialValue = action.arg4;
            fieldKey = action.arg5;
            valueInput.setText(initialValue);
            keyLabel.setText(label);
        }

        DialogHelper.showKeyboard(getContext(), valueInput, true);

        // 设置点击事件
        submitButton.setOnClickListener(this);

        return rootView;
    }
}
