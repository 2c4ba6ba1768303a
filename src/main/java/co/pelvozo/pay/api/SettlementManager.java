/*
 * Queries settlement records and their details from the server. It holds date and client filters
 * that persist between querySettlements calls until reset clears them. One shared instance is
 * created on the first getInstance call, using that call's context, and later contexts are
 * ignored. Each query wraps a SettlementApi call in an ApiRequest and forwards its result or error
 * to the callback when the callback is non-null.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.SettlementList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.SettlementApi;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

public class SettlementManager extends BaseManager {

    /**
     * Zero means no lower date bound; a positive value is sent as a yyyyMMdd day.
     */
    private long beginTime;
    private long endTime;
    /**
     * An empty string means no client filter, and reset restores it to empty.
     */
    private String appClientIds = "";

    private static SettlementManager instance;

    private SettlementManager(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is missing. The second
     * check stops two racing threads from both constructing one.
     */
    public static SettlementManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettlementManager.class) {
                if (instance == null) {
                    instance = new SettlementManager(context);
                }
            }
        }
        return instance;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Builds a ten-item page request with only the filters that are set. For example, with
     * beginTime set and endTime 0 it sends page, limit and begin only. A null appClientIds counts
     * as empty through TextUtils.isEmpty.
     */
    public void querySettlements(int page, final ResultCallback<SettlementList> callback) {
        final Map<String, String> nextParams = new HashMap<>();
        nextParams.put("page", String.valueOf(page));
        nextParams.put("limit", "10");
        if (beginTime > 0) {
            nextParams.put("begin", Logger.formatDate(beginTime, "yyyyMMdd"));
        }
        if (endTime > 0) {
            nextParams.put("end", Logger.formatDate(endTime, "yyyyMMdd"));
        }
        if (!TextUtils.isEmpty(appClientIds)) {
            nextParams.put("app_client_ids", appClientIds);
        }
        new ApiRequest<SettlementList>(context) {
            @Override
            public Call createCall() {
                return createService(SettlementApi.class).getSettlementLogs(nextParams);
            }

            @Override
            public void onSuccess(SettlementList data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setAppClientIds(String appClientIds) {
        this.appClientIds = appClientIds;
    }

    public void queryTransactionLog(final String clearingDetailId, final ResultCallback<String> callback) {
        // Sends the device's time zone ID along with the clearing detail id.
        final String timezoneID = TimeZone.getDefault().getID();
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(SettlementApi.class).getTransactionLog(clearingDetailId, timezoneID);
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    /**
     * Passes the three identifiers straight to the endpoint and returns its result as text.
     */
    public void analyzeSettlement(final String clientId, String clearingDetailId, String channel, final ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(SettlementApi.class).analyzeSettlement(clientId, clearingDetailId, channel);
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        }.execute();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAppClientIds() {
        return appClientIds;
    }

    /**
     * Clears every filter so the next querySettlements sends only page and limit.
     */
    public void reset() {
        beginTime = 0;
        endTime = 0;
        appClientIds = "";
    }
}
