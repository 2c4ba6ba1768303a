/*
 * Keeps the signed-in merchant's session and wraps the account and sign-in endpoints behind
 * callback methods. Each request method builds a JSON body where needed, runs an ApiRequest whose
 * createCall picks an AccountApi or SignInApi call, and forwards success or error to a
 * ResultCallback. One shared instance holds the UserInfo and a cached sub-partner list. The
 * constructor restores UserInfo from SecurePrefs under "user_info_", loadUserInfo and
 * refreshClientInfo write it back, and logout removes it. registerDevice stores the returned
 * RegisterInfo in HttpHeaders and then reruns the push alias and tag setup.
 */
package co.pelvozo.pay.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import co.pelvozo.pay.BaseActivity;
import co.pelvozo.pay.MainActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.ItemObj;
import co.pelvozo.pay.bean.MerchantInfoItem;
import co.pelvozo.pay.bean.RegisterInfo;
import co.pelvozo.pay.bean.SignPwdResult;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.bean.VCodeInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.api2.AccountApi;
import co.pelvozo.pay.api2.SignInApi;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Gets the Context it uses through the inherited context field, which every ApiRequest,
 * SecurePrefs call and string lookup here reads.
 */
public class UserManager extends BaseManager {
    /**
     * Created lazily by getInstance and set back to null by a successful logout, so the next
     * getInstance builds a fresh manager that reads the cached user again.
     */
    private static UserManager instance;
    /**
     * Null until restoreUser or loadUserInfo fills it; getClientId, getDisplayName,
     * loadSubPartners, refreshClientInfo and isDeviceMismatch all read it.
     */
    private UserInfo userInfo;
    /**
     * Null until loadSubPartners succeeds. The first entry is the "all" row with client id 0, the
     * second is the merchant itself, and the server's entries follow.
     */
    private List<SubPartner> subPartners;

    /**
     * Double-checked creation under the class lock. The context argument only matters for the call
     * that constructs the instance; later calls ignore it until logout clears the instance.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Register info is loaded into HttpHeaders before initJPush runs. registerDevice keeps the
     * same order: it sets HttpHeaders.registerInfo and only then calls initJPush.
     */
    public UserManager(Context context) {
        super(context);
        HttpHeaders.loadRegisterInfo(context);
        restoreUser();
        initJPush();
    }

    /**
     * Parses the JSON that loadUserInfo or saveUser stored from UserInfo.toString(). A missing or
     * empty value leaves userInfo unchanged. A JsonSyntaxException is only printed, so userInfo
     * stays null when called from the constructor.
     */
    private void restoreUser() {
        String userInfoStr = SecurePrefs.getSecureValue(context, "user_info_");
        if (TextUtils.isEmpty(userInfoStr)) return;
        try {
            Gson gson = new GsonBuilder().create();
            userInfo = gson.fromJson(userInfoStr, UserInfo.class);
            Logger.logGlobeUk("Cache.User=" + userInfoStr);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a user. Otherwise it removes the old "user_info_" entry and then writes
     * the current UserInfo as a string.
     */
    private void saveUser() {
        if (null == userInfo) return;
        SecurePrefs.removeSecureValue(context, "user_info_");
        SecurePrefs.putSecureValue(context, "user_info_", userInfo.toString());
    }

    /**
     * Registers this device with JPush. The alias is the device id with dashes turned into
     * underscores, for example "ab-12-cd" becomes "ab_12_cd", and the tags are app version, model
     * and SDK level. 128 and 129 are the sequence arguments JPush echoes back in its results for
     * the alias and tag operations.
     */
    private void initJPush() {
        String deviceId2Jpush = HttpHeaders.getDeviceId();
        if (!TextUtils.isEmpty(deviceId2Jpush)) {
            // No alias is set when the device id is empty, but the tags below are still sent.
            deviceId2Jpush = HttpHeaders.getDeviceId().replace("-", "_");
            JPushInterface.setAlias(context.getApplicationContext(), 128, deviceId2Jpush);
        }
        Logger.logGlobeUk("JPush.DevID="+deviceId2Jpush);

        // A HashSet collapses equal values, so the tag set can hold fewer than three entries.
        Set<String> tags = new HashSet<>();
        tags.add(Logger.getVersionName(context));
        tags.add(Build.MODEL);
        tags.add(String.valueOf(Build.VERSION.SDK_INT));
        JPushInterface.setTags(context.getApplicationContext(), 129, tags);

        Logger.logDebug("------->setJPushUserID:");
    }

    /**
     * Returns "" when there is no user or no client record, so callers get an empty string rather
     * than null.
     */
    public String getClientId() {
        if (userInfo != null && userInfo.getClient() != null) {
            return String.valueOf(userInfo.getClient().getClient_id());
        }
        return "";
    }

    /**
     * Both the success and the failure branch do the same thing, so the app restarts whether or
     * not the server accepted the sign-out. Each branch dismisses the loading dialog, finishes
     * every tracked activity and launches MainActivity. The parameter context, not the field, is
     * used for the dialog and the launch.
     */
    public void logoutAndRestart(Context context) {
        final Dialog dialog = DialogHelper.showLoadingDialog(context);
        logout(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                BaseActivity.destoryAll();
                Intent intent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
                // Activity. FLAG_ACTIVITY_CLEAR_TOP drops anything above an existing MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(String code, String msg) {
                dialog.dismiss();
                BaseActivity.destoryAll();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }


        });
    }

    /**
     * Fetches through getBankAccountInfo and flattens every item's group array into one list. For
     * example, two items with 2 and 3 groups yield 5 beans in response order.
     */
    public void getMerchantGroups(final ResultCallback<List<MerchantInfoItem.GroupArrayBean>> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getBankAccountInfo();
            }

            @Override
            public void onSuccess(String result) {
                List<MerchantInfoItem.GroupArrayBean> groupArrayBeanList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array returns before the callback is invoked. A JSONException is
                    // likewise only printed, so the caller gets neither onSuccess nor onFailure in
                    // these cases.
                    if (jsonArray.length() == 0) return;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MerchantInfoItem merchantInfoItem = new MerchantInfoItem(jsonObject);
                        for (int j = 0; j < merchantInfoItem.getGroupArray().size(); j++) {
                            groupArrayBeanList.add(merchantInfoItem.getGroupArray().get(j));
                        }

                    }
                    if (callback != null) callback.onSuccess(groupArrayBeanList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Passes the scanned code straight to getSignInQrCode and relays the raw string result.
     */
    public void signInByQrCode(final String code, final ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getSignInQrCode(code);
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * The body carries loginId and password, plus devId only when HttpHeaders has a non-empty
     * device id. A JSONException is only printed and the request is still sent with whatever
     * fields were added.
     */
    public void login(String account, String password, final ResultCallback<SignPwdResult> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("loginId", account);
            json.put("password", password);
            if (!TextUtils.isEmpty(HttpHeaders.getDeviceId())) {
                json.put("devId", HttpHeaders.getDeviceId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<SignPwdResult>(context, json) {
            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.signInWithPassword(buildJsonBody());
            }

            @Override
            public void onSuccess(SignPwdResult result) {
                // This call has no null check, so a caller of login must pass a non-null callback
                // for the success path.
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * accountId travels as an argument of the service call, apart from the JSON body.
     */
    public void changePassword(final String accountId, final String oldPassword, final String newPassword, final ResultCallback<String> callback) {
        // The server expects the keys "oldpwd" and "pwd".
        JSONObject json = new JSONObject();
        try {
            json.put("oldpwd", oldPassword);
            json.put("pwd", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.updatePartnerPassword(accountId, buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Passes an empty surcharge rate, which updateMerchantInfo then leaves out of the body
     * entirely.
     */
    public void updateContactInfo(String name, String phone, String email, String timezone, final ResultCallback<String> callback) {
        updateMerchantInfo(name, phone, email, timezone, "", callback);
    }

    /**
     * Only non-empty arguments become fields, so updateSurchargeRate("1.5") sends just
     * {"customer_surcharge_rate":"1.5"}. If every argument is empty, an empty object is still sent
     * to updateClient.
     */
    public void updateMerchantInfo(String name, String phone, String email, String timezone,
                                   String customer_surcharge_rate, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(name)) {
                json.put("contact_person", name);
            }
            if (!TextUtils.isEmpty(phone)) {
                json.put("contact_phone", phone);
            }
            if (!TextUtils.isEmpty(email)) {
                json.put("contact_email", email);
            }
            if (!TextUtils.isEmpty(timezone)) {
                json.put("timezone", timezone);
            }
            if (!TextUtils.isEmpty(customer_surcharge_rate)) {
                json.put("customer_surcharge_rate", customer_surcharge_rate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.updateClient(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Every argument is put, unlike updateMerchantInfo. With Android's JSONObject a null value
     * removes the key rather than storing null. account_number is sent under the key "account_no".
     */
    public void submitBankAccount(String bank, String bsb_no, String account_name, String account_number,
                                  String account_type, String file_str, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("bank", bank);
            json.put("bsb_no", bsb_no);
            json.put("account_name", account_name);
            json.put("account_no", account_number);
            json.put("account_type", account_type);
            json.put("file_str", file_str);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.updateBankInfo(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Runs verifyPinUser with the caller's JSON. On success it replaces any previous UserInfo with
     * a new one wrapping the returned client. It stamps this device's uuid as terminal id and
     * "android" as dev_type, which are the two values isDeviceMismatch later checks.
     */
    public void loadUserInfo(JSONObject json, final ResultCallback<UserInfo> callback) {
        new ApiRequest<UserClientInfo>(context, json) {
            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.verifyPinUser(buildJsonBody());
            }

            @Override
            public void onSuccess(UserClientInfo clientInfo) {
                userInfo = new UserInfo();
                userInfo.setClient(clientInfo);
                userInfo.setTerminal_id(HttpHeaders.getDeviceUuid(context));
                userInfo.setDev_type("android");

                // Writes under the same "user_info_" key that restoreUser reads, without
                // saveUser's remove step.
                SecurePrefs.putSecureValue(context, "user_info_", userInfo.toString());

                if (userInfo != null && userInfo.getServer_config() != null) {
                    // Stores the server logo under its own key only when a server config is
                    // present.
                    SecurePrefs.putSecureValue(context, "service_host_logo", userInfo.getServer_config().getServer_logo());
                }

                // Unchecked, like login: a non-null callback is required for success.
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Returns "" without a user or client. Otherwise it returns String.valueOf of the client's
     * display name.
     */
    public String getDisplayName() {
        if (userInfo != null && userInfo.getClient() != null) {
            return String.valueOf(userInfo.getClient().getDisplay_name());
        }
        return "";
    }

    /**
     * Builds one flat list for a sectioned view from getClientInfo. Each merchant adds a header
     * row of type 0 that holds the item, followed by one child row of type 1 per group. One
     * merchant with two groups gives [header, child, child].
     */
    public void getMerchantItems(final ResultCallback<List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>>> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getClientInfo();
            }

            @Override
            public void onSuccess(String result) {
                List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> itemObjList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // As in getMerchantGroups, an empty array or a JSONException ends without
                    // invoking the callback.
                    if (jsonArray.length() == 0) return;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MerchantInfoItem merchantInfoItem = new MerchantInfoItem(jsonObject);
                        itemObjList.add(new ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>(merchantInfoItem, null, 0));
                        for (int j = 0; j < merchantInfoItem.getGroupArray().size(); j++) {
                            itemObjList.add(new ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>(null, merchantInfoItem.getGroupArray().get(j), 1));
                        }
                        Logger.logDebug("-------->merchantInfoItem.getGroupname()" + merchantInfoItem.getGroupname());
                    }
                    if (callback != null) callback.onSuccess(itemObjList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * The body pairs this device's uuid with the caller's sign key. Unlike the other requests, it
     * is built with buildBody(true) rather than buildJsonBody.
     */
    public void registerDevice(String key, final ResultCallback<RegisterInfo> callback) {
        JSONObject jsonObject = new JSONObject();
        String devid = HttpHeaders.getDeviceUuid(context);
        try {
            jsonObject.put("client_device_id", devid);
            jsonObject.put("sign_key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest<RegisterInfo>(context, jsonObject) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.registerDevice(buildBody(true));
            }

            @Override
            public void onSuccess(RegisterInfo result) {
                // The result goes into HttpHeaders before initJPush and before it is persisted
                // under "user_register_info_". Any device id derived from it is therefore in place
                // when the alias is set.
                HttpHeaders.registerInfo = result;
                initJPush();
                SecurePrefs.putSecureValue(context, "user_register_info_", result.toString());
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    public void updateRefundPassword(String oldPassword, String newPassword, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            // The current refund password is sent as "refund_password" and the new one as
            // "new_refund_password".
            json.put("refund_password", oldPassword);
            json.put("new_refund_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.resetRefundPassword(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Returns the cached list as is: null before a successful load and after a successful logout.
     */
    public List<SubPartner> getSubPartners() {
        return subPartners;
    }

    /**
     * With a non-empty cache and a callback, it serves the cache without a request. It first
     * relabels the first entry with the current "all" string, so a change of locale is picked up.
     * When callback is null, the cache is skipped and a fetch runs.
     */
    public void loadSubPartners(final ResultCallback<List<SubPartner>> callback) {
        if (subPartners != null && !subPartners.isEmpty() && callback != null) {
            SubPartner partner = subPartners.get(0);

            if (context != null) {
                String allName = context.getString(R.string.parter_all);
                partner.setShort_name(allName);
                partner.setBusiness_name(allName);
            }

            callback.onSuccess(subPartners);
            return;
        }

        // A fetch needs the nested client record, because onSuccess reads the merchant's id and
        // short name from it.
        if (userInfo == null || userInfo.getClient() == null || userInfo.getClient().getClient() == null) {
            if (callback != null) callback.onFailure("-1", "No partner info");
            return;
        }

        new ApiRequest<List<SubPartner>>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getSubPartners();
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }

            @Override
            public void onSuccess(List<SubPartner> src) {
                // A new list is built on each fetch, so repeated loads don't stack duplicate rows.
                // If context is null, the list stays empty and the callback is not invoked.
                subPartners = new ArrayList<SubPartner>();

                if (context != null) {
                    String all = context.getString(R.string.parter_all);

                    // Client id 0 marks the "all" entry. The merchant's own entry uses its real
                    // client id. If the server returns 3 partners, the callback receives 5.
                    SubPartner allPartner = newSubPartner(0, all);
                    SubPartner orgPartner = newSubPartner(userInfo.getClient().getClient_id(),
                            userInfo.getClient().getClient().getShort_name());

                    subPartners.add(allPartner);
                    subPartners.add(orgPartner);
                    subPartners.addAll(src);

                    if (callback != null) callback.onSuccess(subPartners);
                }
            }
        }.execute();
    }

    /**
     * Gives short and business name the same value, because the list shows whichever of the two a
     * view reads.
     */
    private SubPartner newSubPartner(int clientId, String name) {
        SubPartner partner = new SubPartner();
        partner.setClient_id(clientId);
        partner.setShort_name(name);
        partner.setBusiness_name(name);
        return partner;
    }

    /**
     * Sends only the surcharge rate, since updateMerchantInfo drops the four empty contact fields.
     */
    public void updateSurchargeRate(String rate, final ResultCallback<String> callback) {
        updateMerchantInfo("", "", "", "", rate, callback);
    }

    /**
     * Sends a one-field update to the same updateClient endpoint. An empty value sends {}.
     */
    public void updateUserField(String field, String value, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(value)) {
                json.put(field, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.updateClient(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Relays the captcha response as a VCodeInfo bean without touching any state.
     */
    public void getVerificationCode(final ResultCallback<VCodeInfo> callback) {
        new ApiRequest<VCodeInfo>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getCaptcha();
            }

            @Override
            public void onSuccess(VCodeInfo result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Sends only "refund_password". Success or failure of the check comes back through the
     * callback.
     */
    public void verifyRefundPassword(String refundPassword, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("refund_password", refundPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.verifyRefundPassword(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * enabled is sent as a string in the body. The channel id travels as a call argument.
     */
    public void setEnabled(final String channelId, String enabled, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest<String>(context, json) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.updateChannelInfo(channelId, buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Re-fetches the current client and merges it into the stored user. If a user exists without a
     * client, it only attaches the result and saves, returning before the callback. Otherwise
     * userInfo must be non-null, because the merge reads its terminal id, dev type and previous
     * client.
     */
    public void refreshClientInfo(final ResultCallback<UserClientInfo> callback) {
        new ApiRequest<UserClientInfo>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.getCurrentUser();
            }

            @Override
            public void onSuccess(UserClientInfo result) {
                if (userInfo != null && userInfo.getClient() == null) {
                    userInfo.setClient(result);
                    saveUser();
                    return;
                }

                // Blank fields in the response keep the local values. For example, an empty
                // sign_key with a stored "k1" leaves "k1", so a partial response doesn't erase the
                // device binding or the key.
                if (TextUtils.isEmpty(result.getTerminal_id())) {
                    result.setTerminal_id(userInfo.getTerminal_id());
                }

                if (TextUtils.isEmpty(result.getDev_type())) {
                    result.setDev_type(userInfo.getDev_type());
                }

                if (TextUtils.isEmpty(result.getSign_key())) {
                    result.setSign_key(userInfo.getClient().getSign_key());
                }

                // The merged result replaces the client and is persisted through saveUser before
                // the caller is told.
                userInfo.setClient(result);
                saveUser();
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String message) {
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }

    /**
     * Returns true when there is no user, when the stored dev_type is not "android", or when the
     * current device uuid differs from the terminal id stamped by loadUserInfo. For example, a
     * user loaded on this device returns false.
     */
    public boolean isDeviceMismatch() {
        if (userInfo == null) {
            return true;
        }

        //用户标记的设备
        if (!"android".equals(userInfo.getDev_type())) {
            return true;
        }

        //如果跟当前HttpHeaders获得的标识相同，说明还是当前设备
        return !HttpHeaders.getDeviceUuid(context).equals(userInfo.getTerminal_id());
    }

    /**
     * A successful sign-out clears the user, the partner cache and the stored "user_info_", then
     * calls back. An error clears only the user and the stored entry, keeping subPartners and the
     * instance.
     */
    public void logout(final ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                AccountApi service = createService(AccountApi.class);
                return service.signOut();
            }

            @Override
            public void onSuccess(String result) {
                userInfo = null;
                if (subPartners != null) {
                    subPartners.clear();
                    subPartners = null;
                }
                SecurePrefs.removeSecureValue(context, "user_info_");
                if (callback != null) callback.onSuccess(result);
                // Reset after the callback, so code in onSuccess still reaches this manager
                // through getInstance. The next getInstance builds a new one.
                instance = null;
            }

            @Override
            public void onError(String error, String message) {
                userInfo = null;
                SecurePrefs.removeSecureValue(context, "user_info_");
                if (callback != null) callback.onFailure(error, message);
            }
        }.execute();
    }
}
