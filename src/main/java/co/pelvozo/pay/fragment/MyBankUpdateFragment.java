/*
 * Collects bank account details and a supporting file, then submits them through UserManager. The
 * upload button opens the system content picker. onActivityResult resolves the picked uri to a
 * path, and uploadFile posts the file as multipart through Retrofit. A non-empty "url" in the
 * response is stored in uploadedUrl, which is the only state shared between uploading and
 * submitting. submitBankInfo checks login, each text field and uploadedUrl in turn, stops with a
 * toast at the first gap, and otherwise sends everything behind a loading dialog.
 */
package co.pelvozo.pay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.api2.UploadApi;
import co.pelvozo.pay.util.DeviceUtils;
import co.pelvozo.pay.util.DialogHelper;

import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyBankUpdateFragment extends BaseFragment {
    View rootView;
    UserInfo userInfo;
    EditText bankNameInput;
    EditText bsbInput;
    EditText accountNameInput;
    EditText accountNumberInput;
    private Spinner accountTypeSpinner = null;
    private ArrayAdapter<AccountType> accountTypeAdapter = null;
    private AccountType[] accountTypes = null;
    /**
     * Empty means nothing has uploaded yet, and submitBankInfo refuses to send while it is empty.
     * Each later successful upload overwrites it.
     */
    private String uploadedUrl = "";
    private Button uploadButton;
    private Button submitButton;
    private TextView uploadFileNameText;

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            AccountType accountType = (AccountType) accountTypeSpinner.getSelectedItem();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private void uploadFile(String filePath) {
        // A Retrofit instance is built for each upload, using the Gson converter so the response
        // body arrives as a JsonObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpHeaders.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        File file = new File(filePath);
        final String fileName = file.getName();
        // The file goes in a form part named "file", under its own name from the path.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file",
                fileName, RequestBody.create(MediaType.parse("multipart/form-data"), file));
        UploadApi uploadApi = retrofit.create(UploadApi.class);
        Call<JsonObject> call = uploadApi.uploadFiles(part);
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, which is why they can touch views and show toasts.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    Log.d("response==============", jsonObject.toString());
                    // The server's JSON should carry a "url" string. Only a non-empty one counts as
                    // success; a missing or null one fails as an empty one does.
                    String url = jsonObject.has("url") && !jsonObject.get("url").isJsonNull() ? jsonObject.get("url").getAsString() : "";
                    if (!TextUtils.isEmpty(url)) {
                        uploadedUrl = url;
                        // The chosen file's name is shown only after the server returned a usable
                        // url.
                        uploadFileNameText.setText(fileName);
                        DialogHelper.showToast(getContext(), "Upload Succeeded");
                    } else {
                        DialogHelper.showToast(getContext(), "Upload Failed");
                    }
                } else {
                    // A non-2xx response is only logged; no toast is shown, and uploadedUrl keeps
                    // any earlier value.
                    Log.w("code=================", "" + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("UploadFail", call.toString());
                t.printStackTrace();
                // A transport failure also leaves uploadedUrl unchanged, so an earlier successful
                // upload still counts for submit.
                DialogHelper.showToast(getContext(), "Upload Failed by Server");
            }
        });
    }

    private void initAccountTypes() {
        // The spinner lists these in array order, so the first entry (code "1") is selected until
        // the user picks another; only the code is sent.
        accountTypes = new AccountType[]{
                new AccountType(getString(R.string.my_bank_account_type_business), "1"),
                new AccountType(getString(R.string.my_bank_account_type_personal), "2"),
        };
    }

    private void submitBankInfo() {
        // Checked before any field, so a user who is not logged in gets the login toast even when
        // the form is filled.
        if (userInfo == null || userInfo.getClient() == null) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_need_login);
            return;
        }

        String bankName = bankNameInput.getText().toString();
        String bsbNumber = bsbInput.getText().toString();
        String accountName = accountNameInput.getText().toString();
        String accountNumber = accountNumberInput.getText().toString();
        // Relies on the spinner always having a selection, which holds because its adapter has two
        // fixed entries.
        String accountType = ((AccountType) accountTypeSpinner.getSelectedItem()).code;
        // Each check tests only for zero length, so a field holding just spaces passes; the first
        // empty field in this order decides which hint is shown.
        if (TextUtils.isEmpty(bankName)) {
            DialogHelper.showToastById(getContext(), R.string.my_bank_bank_name_hint);
            return;
        }
        if (TextUtils.isEmpty(bsbNumber)) {
            DialogHelper.showToastById(getContext(), R.string.my_bank_sort_code_hint);
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            DialogHelper.showToastById(getContext(), R.string.my_bank_account_name_hint);
            return;
        }
        if (TextUtils.isEmpty(accountNumber)) {
            DialogHelper.showToastById(getContext(), R.string.my_bank_account_number_hint);
            return;
        }
        // Checked last, so the statement tip appears only once all four text fields are filled.
        if (TextUtils.isEmpty(uploadedUrl)) {
            DialogHelper.showToastById(getContext(), R.string.my_bank_bank_statement_tips);
            return;
        }

        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        final Dialog dialog = DialogHelper.showLoadingDialog(getContext());
        UserManager.getInstance(getContext()).submitBankAccount(bankName, bsbNumber, accountName, accountNumber, accountType, uploadedUrl,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        dialog.dismiss();
                        // On success the form is neither cleared nor closed, so pressing submit
                        // again sends the same values a second time.
                        DialogHelper.showToastById(getContext(), R.string.my_bank_modify_success);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        dialog.dismiss();
                        DialogHelper.showToast(getContext(), errorMessage);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a result other than RESULT_OK and starts no upload.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // The upload reads from the file path, not from the uri, so the uri must resolve
                // to a path here.
                String filePath = DeviceUtils.getFilePath(uri, getContext());
                Log.d("filePath", filePath);
                uploadFile(filePath);
            }
        }
        // Called after the upload is started so BaseFragment's own result handling still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_bank_update, container, false);
        setupToolbar(rootView);

        bankNameInput = (EditText) rootView.findViewById(R.id.edtBankName);
        bsbInput = (EditText) rootView.findViewById(R.id.edtBsbNo);
        accountNameInput = (EditText) rootView.findViewById(R.id.edtAccountName);
        accountNumberInput = (EditText) rootView.findViewById(R.id.edtAccountNumber);

        DialogHelper.bindClearButton(getContext(), bankNameInput, false);
        DialogHelper.bindClearButton(getContext(), bsbInput, false);
        DialogHelper.bindClearButton(getContext(), accountNameInput, false);
        DialogHelper.bindClearButton(getContext(), accountNumberInput, false);

        userInfo = UserManager.getInstance(getContext()).getUserInfo();
        accountTypeSpinner = (Spinner) rootView.findViewById(R.id.spZxzxType);
        initAccountTypes();
        // ArrayAdapter shows each entry through toString, which returns the label.
        accountTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, accountTypes);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        accountTypeSpinner.setOnItemSelectedListener(itemSelectedListener);

        uploadButton = (Button) rootView.findViewById(R.id.btnUpload);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);

        uploadButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
            // Request code 1 is what onActivityResult receives for this picker.
            startActivityForResult(intent, 1);
        });
        uploadFileNameText = (TextView) rootView.findViewById(R.id.uploadFileName);
        submitButton.setOnClickListener(view -> {
            submitBankInfo();
        });


        return rootView;
    }

    /**
     * Pairs a displayed label with the code sent to the server; toString returns the label so the
     * spinner shows readable text.
     */
    public class AccountType {
        public String label;
        public String code;

        public AccountType(String label, String code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return label;
        }

    }
}
