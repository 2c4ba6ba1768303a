/*
 * Wraps five cash-back account endpoints as asynchronous calls behind one shared instance:
 * withdrawal log, account info, bank card info, reward records and a withdrawal request. Each
 * method first builds its inputs, either a query map or a JSON body. It then defines an anonymous
 * ApiRequest whose createCall asks createService for a CashBackApi proxy and invokes the matching
 * endpoint, and calls execute(). Results and errors come back through the ApiRequest overrides,
 * which pass them to the caller's ResultCallback only when one was given. Nothing is kept between
 * calls apart from the cached instance and the Context it holds.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.AccountInfo;
import co.pelvozo.pay.bean.BankInfo;
import co.pelvozo.pay.bean.CashList;
import co.pelvozo.pay.bean.RewardList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.CashBackApi;
import co.pelvozo.pay.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AccountApi extends BaseManager {

    /**
     * Cached instance returned by getInstance; it keeps the Context from the first call.
     */
    private static AccountApi instance;

    public AccountApi(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that also saw null from building another one. Any
     * Context passed after the first call is ignored.
     */
    public static AccountApi getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi(context);
                }
            }
        }
        return instance;
    }


    /**
     * 查询提现记录
     */
    public void getDrawLogs(int page, String appClientIds,final ResultCallback<CashList> cb) {
        // Final so that the anonymous ApiRequest can read it inside createCall.
        final Map<String, String> queryParams = new HashMap<>();
        // The page number becomes a string by concatenation, so page 3 is sent as "3"; the page
        // size is fixed at 10.
        queryParams.put("page", page + "");
        queryParams.put("limit", 10 + "");
        // TextUtils.isEmpty is true for both null and "", so in either case app_client_ids is left
        // out of the query rather than sent blank.
        if (!TextUtils.isEmpty(appClientIds)) {
            queryParams.put("app_client_ids", appClientIds);
        }
        new ApiRequest<CashList>(context) {
            @Override
            public Call createCall() {
                return createService(CashBackApi.class)
                        .getDrawLogs(queryParams);
            }

            @Override
            public void onSuccess(CashList result) {
                // With no callback the outcome is dropped silently; the request itself still runs.
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }

            }
        }.execute();
    }

    /**
     * 查询账户信息
     *
     * @param cb
     */
    public void getAccountInfo(String appClientIds,final ResultCallback<AccountInfo> cb) {
        // With no app client ids the map stays empty and the request carries no query parameters.
        final Map<String, String> queryParams = new HashMap<>();

        if (!TextUtils.isEmpty(appClientIds)) {
            queryParams.put("app_client_ids", appClientIds);
        }

        new ApiRequest<AccountInfo>(context) {
            @Override
            public Call createCall() {
                return createService(CashBackApi.class)
                        .getAccountInfo(queryParams);
            }

            @Override
            public void onSuccess(AccountInfo result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }

            }
        }.execute();

    }

    /**
     * 查询入账银行卡信息
     *
     * @param clientId   商家id
     * @param clientType 商家类型
     * @param cb
     */
    public void getBankInfo(String clientId, String clientType, final ResultCallback<BankInfo> cb) {
        final Map<String, String> queryParams = new HashMap<>();
        // Both values are put without checks; unlike the list queries, nothing here is skipped
        // when empty.
        queryParams.put("client_type", clientType);
        queryParams.put("client_id", clientId);
        new ApiRequest<BankInfo>(context) {
            @Override
            public Call createCall() {
                // Bank card info is fetched through the endpoint method named getCleanInfo.
                return createService(CashBackApi.class)
                        .getCleanInfo(queryParams);
            }

            @Override
            public void onSuccess(BankInfo result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }

            }
        }.execute();
    }

    /**
     * 查询商户返点记录
     */
    public void getRewardRecords(int page, String appClientIds,final ResultCallback<RewardList> cb) {
        final Map<String, String> queryParams = new HashMap<>();
        queryParams.put("page", page + "");
        // Same paging as getDrawLogs: 10 records per page, with the page number as given.
        queryParams.put("limit", 10 + "");
        if (!TextUtils.isEmpty(appClientIds)) {
            queryParams.put("app_client_ids", appClientIds);
        }
        new ApiRequest<RewardList>(context) {
            @Override
            public Call createCall() {
                return createService(CashBackApi.class)
                        .getRewardRecords(queryParams);
            }

            @Override
            public void onSuccess(RewardList result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }

            }
        }.execute();
    }

    /**
     * 提现
     *
     * @param clientId   商家id
     * @param drawAmount 提现金额
     * @param cb
     */
    public void drawDeposits(String clientId, String drawAmount, final ResultCallback<String> cb) {
        // The amount is sent as the caller's string, unparsed, so it must already be in the format
        // the server accepts.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("draw_amount", drawAmount);
            jsonObject.put("client_id", clientId);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The JSON object goes to the ApiRequest constructor, and createCall passes the result of
        // buildJsonBody() to drawDeposits as the request body.
        new ApiRequest<String>(context,jsonObject) {
            @Override
            public Call createCall() {
                return createService(CashBackApi.class)
                        .drawDeposits(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }

            }
        }.execute();
    }

}
