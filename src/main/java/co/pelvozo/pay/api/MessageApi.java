/*
 * Fetches paged message lists and single messages, and updates a message against an account. Each
 * call goes through an ApiRequest that builds the Retrofit call on the NoticeApi service and
 * forwards the outcome to a ResultCallback if one is given. One shared instance, created on first
 * use with that call's context, serves all callers of getInstance.
 */
package co.pelvozo.pay.api;

import android.content.Context;

import co.pelvozo.pay.bean.MessageInfo;
import co.pelvozo.pay.bean.MessageList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.api2.NoticeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MessageApi extends BaseManager {

    private static MessageApi instance;

    public MessageApi(Context context) {
        super(context);
        this.context = context;
    }

    public static MessageApi getInstance(Context context) {
        // Same double-checked lazy creation as AppApi. Contexts passed after the first call are
        // ignored.
        if (instance == null) {
            synchronized (MessageApi.class) {
                if (instance == null) {
                    instance = new MessageApi(context);
                }
            }
        }
        return instance;
    }

    public void queryMessages(int page, ResultCallback<MessageList> callback) {
        Map<String, String> params = new HashMap<>();
        // The page number is sent as text, and the page size is always 10, so callers cannot
        // change it.
        params.put("page", String.valueOf(page));
        params.put("limit", "10");
        new ApiRequest<MessageList>(context) {
            @Override
            public Call createCall() {
                return createService(NoticeApi.class).getNotices(params);
            }

            @Override
            public void onSuccess(MessageList data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public void fetchMessage(String id, ResultCallback<MessageInfo> callback) {
        new ApiRequest<MessageInfo>(context) {
            @Override
            public Call createCall() {
                return createService(NoticeApi.class).getNotice(id);
            }

            @Override
            public void onSuccess(MessageInfo data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

    public void updateNotice(String id, String accountId, ResultCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed. The request is still sent with whatever the object then
        // holds.
        try {
            jsonObject.put("account_id", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is given to the request constructor, and the body passed to updateNotice
        // comes from buildJsonBody rather than being built here. The message id travels separately
        // as the endpoint's first argument.
        new ApiRequest<String>(context, jsonObject) {
            @Override
            public Call createCall() {
                return createService(NoticeApi.class).updateNotice(id, buildJsonBody());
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
