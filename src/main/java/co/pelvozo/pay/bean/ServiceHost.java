/*
 * Wraps one server_host string; toString renders it as JSON with a new Gson instance and leaves
 * out the key when the value is null.
 */
package co.pelvozo.pay.bean;

import com.google.gson.GsonBuilder;

/**
 * 获取服务器地址
 */
public class ServiceHost {
    private String server_host;

    public String getServer_host() {
        return server_host;
    }

    public void setServer_host(String server_host) {
        this.server_host = server_host;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
