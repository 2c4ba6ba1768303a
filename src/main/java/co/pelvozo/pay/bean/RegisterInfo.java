/*
 * Carries four registration values as text and prints itself as JSON through Gson.
 */
package co.pelvozo.pay.bean;

import com.google.gson.GsonBuilder;

public class RegisterInfo {
    /**
     * Each field starts as an empty string rather than null, so toString includes all four keys
     * until a setter stores null, which Gson's default then leaves out.
     */
    private String dev_id = "";
    private String client_dev_id = "";
    private String client_id = "";
    private String auth_code = "";

    public String getAuth_code() {
        return auth_code;
    }

    public String getClient_dev_id() {
        return client_dev_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public void setClient_dev_id(String client_dev_id) {
        this.client_dev_id = client_dev_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
