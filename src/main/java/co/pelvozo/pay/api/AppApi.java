/*
 * Wraps the activity endpoints of the ActivityApi Retrofit service as asynchronous calls, and also
 * keeps a small in-memory task queue. Each request method builds an anonymous ApiRequest whose
 * createCall makes the call through createService, starts it with execute, and forwards onSuccess
 * or onError to the given ResultCallback. A null callback simply drops the result. enqueueTask
 * fills the queue, and every third tick hands control to runNextTask, which removes one task and
 * runs it. The queue and the tick counter live on whichever instance is used, normally the one
 * from getInstance.
 */
package co.pelvozo.pay.api;

import android.content.Context;

import co.pelvozo.pay.bean.ActivityInfo;
import co.pelvozo.pay.bean.ActivityList;
import co.pelvozo.pay.bean.ThemeStyle;
import co.pelvozo.pay.bean.TransactionOfDay;
import co.pelvozo.pay.bean.UnhandledTask;
import co.pelvozo.pay.bean.VersionInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.api2.ActivityApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AppApi extends BaseManager {

    /**
     * Created lazily by getInstance. It keeps the Context from the first call, and later calls
     * return it unchanged whatever context they pass.
     */
    private static AppApi instance;
    /**
     * Counts tick calls since the last task run. It goes 0, 1, 2 and is reset to 0 on the call
     * that reaches 3.
     */
    private int pendingCount = 0;
    /**
     * Tasks wait here in insertion order until runNextTask removes them. Nothing limits the size
     * or rejects duplicates.
     */
    private List<UnhandledTask> unhandledTasks = new ArrayList<>();
    private ThemeStyle themeStyle;

    public AppApi(Context context) {
        super(context);
        this.context = context;
    }

    public static AppApi getInstance(Context context) {
        // Double-checked lock: the outer null test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AppApi.class) {
                if (instance == null) {
                    instance = new AppApi(context);
                }
            }
        }
        return instance;
    }

    public void tick() {
        pendingCount++;
        // Example: starting from 0, two calls leave the counter at 1 and then 2. The third call
        // reaches 3, tries one task and resets to 0. The counter resets even when the queue is
        // empty and nothing runs.
        if (pendingCount >= 3) {
            runNextTask();
            pendingCount = 0;
        }
    }

    public void enqueueTask(UnhandledTask task) {
        unhandledTasks.add(task);
    }

    public void cancelMonthlyDelay(ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).cancelMonthlyDelay();
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public void downloadFile(String url, ResultCallback<ResponseBody> callback) {
        // Unlike the other requests in this class, this one is built with two extra boolean flags,
        // and it delivers a raw ResponseBody instead of a bean.
        new ApiRequest<ResponseBody>(context, true, false) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).downloadFile(url);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }

            @Override
            public void onSuccess(ResponseBody data) {
                if (callback != null) callback.onSuccess(data);
            }
        }.execute();
    }

    public void queryActivities(String type, String page, String limit, ResultCallback<ActivityList> callback) {
        // Values go in unchecked, so null or empty ones are still put into the map, unlike
        // InvoiceApi.queryInvoices, which drops empty filters.
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        params.put("type", type);
        new ApiRequest<ActivityList>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).getActivities(params);
            }

            @Override
            public void onSuccess(ActivityList data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    // Runs the queued task with the lowest priority value (ties go to the later one)
    public void runNextTask() {
        if (unhandledTasks.isEmpty()) return;
        // Starting at 8 makes 8 the highest priority value that can be chosen. Tasks above 8 are
        // never picked, and if every queued task is above 8, pick stays null and nothing runs.
        // Example: for priorities 9, 5, 3, 3, the 9 is skipped and the second 3 runs.
        int priority = 8;
        UnhandledTask pick = null;
        for (UnhandledTask task : unhandledTasks) {
            if (task.priority <= priority) {
                priority = task.priority;
                pick = task;
            }
        }
        if (pick == null) return;
        // The task is removed before it runs, so a task that throws or enqueues more work is not
        // left in the list to be picked again.
        unhandledTasks.remove(pick);
        pick.runnable.run();
    }

    public void checkVersion(ResultCallback<VersionInfo> callback) {
        new ApiRequest<VersionInfo>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).getVersion();
            }

            @Override
            public void onSuccess(VersionInfo data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public void fetchActivityInfo(String id, ResultCallback<ActivityInfo> callback) {
        new ApiRequest<ActivityInfo>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).getActivity(id);
            }

            @Override
            public void onSuccess(ActivityInfo data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public void queryDailyTransactions(String appClientIds, String begin, String end, ResultCallback<TransactionOfDay> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", begin);
        params.put("end", end);
        // All three values are sent as given, even when empty. The result comes back through the
        // getCommonInfo endpoint as a TransactionOfDay.
        params.put("app_client_ids", appClientIds);
        new ApiRequest<TransactionOfDay>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).getCommonInfo(params);
            }

            @Override
            public void onSuccess(TransactionOfDay data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public ThemeStyle getThemeStyle() {
        return themeStyle;
    }

    public void applyMonthlyDelay(ResultCallback<String> callback) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                return createService(ActivityApi.class).applyMonthlyDelay();
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }
}
