/*
 * Holds one refund record with typed fields: the amount and rate as double, some ids and codes as
 * int, and times and other ids as String. OrderInfo keeps a list of these as its refund_logs.
 * Every member is a plain getter or setter, so no field is derived, validated or converted here.
 */
package co.pelvozo.pay.bean;

public class RefundInfo {
    /**
     * A double, unlike OrderInfo's string amounts, so a value such as 0.1 is held in binary
     * floating point and may not sum exactly as money.
     */
    private double amount;
    /**
     * An int here, while OrderInfo.client_id is a String; compare them only after converting one
     * side.
     */
    private int client_id;
    /**
     * client_refund_id, out_refund_id and refund_id are three independent text ids; nothing here
     * links or checks them.
     */
    private String client_refund_id;
    private String confirm_time;
    private String create_time;
    private String currency;
    private String operator_dev;
    private String operator_id;
    private String operator_name;
    /**
     * A numeric code with no name mapping in this class.
     */
    private int operator_type;
    private String order_id;
    private int org_id;
    private String out_refund_id;
    /**
     * Rate applied to this refund, kept apart from the order's textual exchange_rate.
     */
    private double refund_exchange_rate;
    private String refund_id;
    private String remark;
    private String request_ip;
    /**
     * An int code, whereas OrderInfo.status is text read by getStatusName; that mapping does not
     * apply here as written.
     */
    private int status;

    public double getAmount() {
        return amount;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getClient_refund_id() {
        return client_refund_id;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOperator_dev() {
        return operator_dev;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public int getOperator_type() {
        return operator_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getOrg_id() {
        return org_id;
    }

    public String getOut_refund_id() {
        return out_refund_id;
    }

    public double getRefund_exchange_rate() {
        return refund_exchange_rate;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public String getRemark() {
        return remark;
    }

    public String getRequest_ip() {
        return request_ip;
    }

    public int getStatus() {
        return status;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setClient_refund_id(String client_refund_id) {
        this.client_refund_id = client_refund_id;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOperator_dev(String operator_dev) {
        this.operator_dev = operator_dev;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setOperator_type(int operator_type) {
        this.operator_type = operator_type;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public void setOut_refund_id(String out_refund_id) {
        this.out_refund_id = out_refund_id;
    }

    public void setRefund_exchange_rate(double refund_exchange_rate) {
        this.refund_exchange_rate = refund_exchange_rate;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRequest_ip(String request_ip) {
        this.request_ip = request_ip;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
