/*
 * Builds filtered transaction queries and sends them as ApiRequest calls on TransactionApi,
 * passing each result or error to a ResultCallback. The filters are fields on one shared instance:
 * callers set them with the setters, then call queryTransactions or queryTradeSummary, which read
 * the current field values when called and turn them into a parameter map. reset puts most filters
 * back to their defaults. queryOrder and queryRecords take their inputs as arguments and do not
 * read the stored filters. Every request forwards to the callback only when the callback is
 * non-null, so callers may pass null to ignore the outcome.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.TransactionList;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.bean.TransactionSum;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.TransactionApi;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter fields are shared mutable state: a change made through the shared instance affects
 * what every later query from any caller sends.
 */
public class TransactionQueryManager extends BaseManager {

    private static TransactionQueryManager instance = null;
    private String channel;
    private String gatewayApp;
    private String status;
    /**
     * Zero is the default and means no bound. Only positive values are formatted and sent, so for
     * example beginDate 0 adds no begin key at all.
     */
    private long beginDate;
    private long endDate;
    private String appClientIds;

    /**
     * 清算状态
     */
    private String clearingStatus;

    /**
     * Sets the same defaults that reset uses, and also sets clearingStatus to empty. The
     * constructor is public, so an instance made here is separate from the one that getInstance
     * returns.
     */
    public TransactionQueryManager(Context context) {
        super(context);
        channel = "ALL";
        gatewayApp = "ALL";
        status = "PAID";
        appClientIds = "";
        clearingStatus = "";
    }

    /**
     * Creates the instance on the first call only. Later calls return that same object and ignore
     * the context they are given.
     */
    public static TransactionQueryManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionQueryManager(context);
        }
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGatewayApp() {
        return gatewayApp;
    }

    public void setGatewayApp(String gatewayApp) {
        this.gatewayApp = gatewayApp;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppClientIds() {
        return appClientIds;
    }

    public void setAppClientIds(String appClientIds) {
        this.appClientIds = appClientIds;
    }

    public String getClearingStatus() {
        return clearingStatus;
    }

    public void setClearingStatus(String clearingStatus) {
        this.clearingStatus = clearingStatus;
    }

    /**
     * Sends one page of transactions filtered by the current fields, with each value read at the
     * moment of the call.
     */
    public void queryTransactions(int page, final ResultCallback<TransactionList> callback) {

        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 20 rows, so page numbering depends on this value.
        params.put("limit", "20");
        // channel and status are always sent, even when they hold their "ALL" or "PAID" defaults.
        params.put("channel", channel);
        params.put("status", status);
        if (beginDate > 0) {
            params.put("begin", Logger.formatDate(beginDate, "yyyyMMdd"));
        }
        // Dates become yyyyMMdd strings, so any time of day inside the stored value is dropped.
        if (endDate > 0) {
            params.put("end", Logger.formatDate(endDate, "yyyyMMdd"));
        }
        Logger.logDebug("------>mFilterEnd:s:" + Logger.formatDate(endDate,
                "yyyyMMdd"));
        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }
        // For gatewayApp, "ALL" means no filter, so the key is left out. This differs from
        // channel, which sends "ALL" as a value.
        if (!("ALL".equals(gatewayApp))) {
            params.put("gateway_app", gatewayApp);
        }

        Logger.logDebug("----->mClearingStatus1:" + clearingStatus);
        if (!TextUtils.isEmpty(clearingStatus)) {
            params.put("clearing_status", clearingStatus);
        }
        // createCall reads the params map captured from this method, so the map must be fully
        // built before execute runs.
        new ApiRequest<TransactionList>(context) {
            @Override
            public retrofit2.Call createCall() {
                return createService(TransactionApi.class)
                        .getTransactions(params);
            }

            @Override
            public void onSuccess(TransactionList data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        }.execute();
    }

    /**
     * Restores the constructor defaults, but clearingStatus is not changed here, so a value set
     * earlier still goes out with later queries.
     */
    public void reset() {
        channel = "ALL";
        gatewayApp = "ALL";
        status = "PAID";
        beginDate = 0;
        endDate = 0;
        appClientIds = "";
    }


    /**
     * The summary uses only the date range, appClientIds and clearingStatus. channel, status and
     * gatewayApp are not sent, so changing them has no effect on this query.
     */
    public void queryTradeSummary(final ResultCallback<TransactionSum> callback) {

        Map<String, String> params = new HashMap<>();
        Logger.logDebug("----->getTradeInfo:mFilterBegin:" + beginDate);
        if (beginDate > 0) {
            params.put("begin", Logger.formatDate(beginDate, "yyyyMMdd"));
        }
        if (endDate > 0) {
            params.put("end", Logger.formatDate(endDate, "yyyyMMdd"));
        }
        if (!(TextUtils.isEmpty(appClientIds))) {
            params.put("app_client_ids", appClientIds);
        }
        Logger.logDebug("----->mClearingStatus:" + clearingStatus);
        if (!(TextUtils.isEmpty(clearingStatus))) {
            params.put("clearing_status", clearingStatus);
        }
        new ApiRequest<TransactionSum>(context) {
            @Override
            public retrofit2.Call createCall() {
                return createService(TransactionApi.class).getTradeSummary
                        (params);
            }

            @Override
            public void onSuccess(TransactionSum data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        }.execute();
    }

    /**
     * Asks for the status of one order by its id and does not read any of the stored filters.
     */
    public void queryOrder(final String orderId, final ResultCallback<String> callback) {

        new ApiRequest<String>(context) {
            @Override
            public retrofit2.Call createCall() {
                return createService(TransactionApi.class).getOrderStatus
                        (orderId);
            }

            @Override
            public void onSuccess(String data) {
                // The callback receives the orderId that was requested, not the data returned by
                // the call.
                if (callback != null) {
                    callback.onSuccess(orderId);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        }.execute();
    }

    /**
     * The appClientIds parameter hides the field of the same name, so the stored filter is never
     * used here.
     */
    public void queryRecords(final String appClientIds,
                             final String begin,
                             final String end,
                             final ResultCallback<List<TransactionRec>> callback) {
        final Map<String, String> params = new HashMap<>();
        // begin and end are sent as given, with no date formatting. A null or empty value leaves
        // its key out of the request.
        if (!TextUtils.isEmpty(begin)) {
            params.put("begin", begin);
        }
        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }
        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }

        new ApiRequest<List<TransactionRec>>(context) {
            @Override
            public retrofit2.Call createCall() {
                return createService(TransactionApi.class)
                        .getCustomerTransactions(params);
            }

            @Override
            public void onSuccess(List<TransactionRec> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        }.execute();
    }
}
