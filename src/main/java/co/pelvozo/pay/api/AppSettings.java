/*
 * Keeps the filter and sort settings for the customer list and sends customer-impression requests
 * through CustomerImpressionApi. Callers set the payment-time range, amount range and sort
 * direction through the setters, then call listCustomers. listCustomers reads the current values
 * at call time and adds only the non-empty ones to the query. Because getInstance hands out one
 * shared object, settings made by one caller affect every later listCustomers call until reset()
 * clears them. getCustomer, updateCustomer and searchByNickName do not read this filter state.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.CustomerInfo;
import co.pelvozo.pay.bean.CustomerList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.CustomerImpressionApi;
import co.pelvozo.pay.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AppSettings extends BaseManager {

    private static AppSettings instance;

    /**
     * An empty string means no filter; listCustomers leaves any empty field out of the query.
     */
    private String paymentTimesBegin = "";
    private String paymentTimesEnd = "";
    private String amountBegin = "";
    private String amountEnd = "";
    /**
     * Default sort, the same value that reset() restores through setOrderDesc(true).
     */
    private String order = "last_payment_time.desc";

    public AppSettings(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Same double-checked creation as the other managers; only the first Context passed is kept.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }


    public String getAmountBegin() {
        return amountBegin;
    }


    /**
     * Pages hold 20 customers. For example, with amountBegin "100" and every other range empty,
     * the query carries page, limit=20, amount_begin=100 and the current order.
     */
    public void listCustomers(int page, final ResultCallback<CustomerList> cb) {
        final Map<String, String> queryParams = new HashMap<>();
        queryParams.put("page", String.valueOf(page));
        queryParams.put("limit", 20 + "");
        if (!TextUtils.isEmpty(getPaymentTimesBegin())) {
            queryParams.put("payment_times_begin", getPaymentTimesBegin());
        }
        if (!TextUtils.isEmpty(getPaymentTimesEnd())) {
            queryParams.put("payment_times_end", getPaymentTimesEnd());
        }
        if (!TextUtils.isEmpty(getAmountBegin())) {
            queryParams.put("amount_begin", getAmountBegin());
        }
        if (!TextUtils.isEmpty(getAmountEnd())) {
            queryParams.put("amount_end", getAmountEnd());
        }
        // order is only ever assigned one of the two last_payment_time values, so this check
        // always passes and a sort order is always sent.
        if (!TextUtils.isEmpty(getOrder())) {
            queryParams.put("order", getOrder());
        }

        new ApiRequest<CustomerList>(context) {
            @Override
            public Call createCall() {
                return createService(CustomerImpressionApi.class).listCustomerImpressions(queryParams);
            }

            @Override
            public void onSuccess(CustomerList result) {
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

    public void setAmountBegin(String amountBegin) {
        this.amountBegin = amountBegin;
    }


    /**
     * customerId is declared final because the anonymous ApiRequest reads it inside createCall.
     */
    public void getCustomer(final String customerId, final ResultCallback<CustomerInfo> cb) {
        new ApiRequest<CustomerInfo>(context) {
            @Override
            public Call createCall() {
                CustomerImpressionApi customerImpressionApi = createService(CustomerImpressionApi.class);
                return customerImpressionApi.getCustomerImpression(customerId);
            }

            @Override
            public void onSuccess(CustomerInfo result) {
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
     * Only name_remark goes in the JSON body; the customer id is passed separately to
     * updateCustomerImpression. If the put fails, the trace is printed and the request is still
     * sent.
     */
    public void updateCustomer(final String customerId, String nameRemark, final ResultCallback<String> cb) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name_remark", nameRemark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest<String>(context, jsonObject) {
            @Override
            public Call createCall() {
                CustomerImpressionApi customerImpressionApi = createService(CustomerImpressionApi.class);
                return customerImpressionApi.updateCustomerImpression(customerId, buildJsonBody());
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

    /**
     * true gives descending order and false ascending order, both on last_payment_time.
     */
    public void setOrderDesc(boolean desc) {
        this.order = desc ? "last_payment_time.desc" : "last_payment_time.asc";
    }

    public String getAmountEnd() {
        return amountEnd;
    }

    public void setAmountEnd(String amountEnd) {
        this.amountEnd = amountEnd;
    }

    /**
     * 通过客户昵称查询客户
     */
    public void searchByNickName(String nickName, final ResultCallback<CustomerList> cb) {
        // Uses the same list endpoint as listCustomers but sends only nick_name, with no page,
        // limit, range filters or sort order.
        final Map<String, String> queryParams = new HashMap<>();
        queryParams.put("nick_name", nickName);

        new ApiRequest<CustomerList>(context) {
            @Override
            public Call createCall() {
                return createService(CustomerImpressionApi.class)
                        .listCustomerImpressions(queryParams);
            }

            @Override
            public void onSuccess(CustomerList result) {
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

    public String getOrder() {
        return order;
    }

    public void setPaymentTimesBegin(String paymentTimesBegin) {
        this.paymentTimesBegin = paymentTimesBegin;
    }

    public String getPaymentTimesBegin() {
        return paymentTimesBegin;
    }

    public void setPaymentTimesEnd(String paymentTimesEnd) {
        this.paymentTimesEnd = paymentTimesEnd;
    }

    public String getPaymentTimesEnd() {
        return paymentTimesEnd;
    }

    /**
     * Clears all four ranges and restores descending order, so the next listCustomers call sends
     * only page, limit and order.
     */
    public void reset() {
        setPaymentTimesBegin("");
        setPaymentTimesEnd("");
        setAmountBegin("");
        setAmountEnd("");
        setOrderDesc(true);
    }
}
