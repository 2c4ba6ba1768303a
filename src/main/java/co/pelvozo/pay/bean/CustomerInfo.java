/*
 * Read-only customer profile that also decides what to show for it. getDisplayName prefers the
 * merchant's remark over the nick name, and getDefaultNameRes supplies the text for when both are
 * empty. getChannelIconRes maps the payment channel to a drawable. Amounts and ids stay as text,
 * and payment_times is a count.
 */
package co.pelvozo.pay.bean;

import android.text.TextUtils;

import co.pelvozo.pay.R;

import java.util.List;

/**
 * A paying customer's profile: WeChat/Alipay nick name and head image, the merchant's remark,
 * tag, how often and how much the customer paid, and the payment records (payment_info[0] the
 * last, payment_info[1] the first).
 */
public class CustomerInfo {
    private String customer_id;
    private String nick_name;
    private String name_remark;
    private String headimg;
    private String channel;
    private String tag;
    private int payment_times;
    private String total_amount;
    private List<PayRecordBean> payment_info;

    public String getCustomer_id() {
        return customer_id;
    }

    /**
     * The merchant's remark when one is set, else the nick name; may be empty.
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty remark falls back to the nick
        // name. A remark "Table 3" wins over a nick name "abc".
        if (!TextUtils.isEmpty(name_remark)) {
            return name_remark;
        }
        // The nick name is not checked, so null or "" can come back; the caller then shows
        // getDefaultNameRes.
        return nick_name;
    }

    /**
     * Name shown when the customer has neither remark nor nick name.
     */
    public int getDefaultNameRes() {
        return R.string.payment_group_bill_nick_default;
    }

    /**
     * Placeholder image for a missing head image: the icon of the channel the customer pays with.
     */
    public int getChannelIconRes() {
        // Names are matched exactly and case-sensitively. The three Alipay variants share one
        // icon, and "wechat" in lower case would not match.
        if ("Alipay".equals(channel) || "AlipayOnline".equals(channel) || "AlipayPlus".equals(channel)) {
            return R.drawable.statements_alipay;
        }
        if ("Wechat".equals(channel)) {
            return R.drawable.statements_wechat;
        }
        // Any other channel, including null, gets the launcher icon.
        return R.drawable.ic_launcher;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getTag() {
        return tag;
    }

    public int getPayment_times() {
        return payment_times;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public List<PayRecordBean> getPayment_info() {
        return payment_info;
    }

    /**
     * Time and place of one payment.
     */
    public static class PayRecordBean {
        private String pay_time;
        private String pay_location;

        public String getPay_time() {
            return pay_time;
        }

        public String getPay_location() {
            return pay_location;
        }
    }
}
