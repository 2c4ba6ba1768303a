/*
 * Holds two plain strings, update_content and update_type, whose getters and setters store and
 * return them unchanged; null is accepted.
 */
package co.pelvozo.pay.bean;

public class VersionInfo {
    private String update_content;
    private String update_type;

    public String getUpdate_content() {
        return update_content;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }
}
