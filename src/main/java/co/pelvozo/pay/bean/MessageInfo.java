/*
 * Holds one merchant notice as parsed data with plain getters, and maps its read flag to the icon
 * a notice list row shows.
 */
package co.pelvozo.pay.bean;

import co.pelvozo.pay.R;

/**
 * A notice sent to the merchant; content is HTML. status is "1" once the notice has been read.
 */
public class MessageInfo {
    private String notice_id;
    private String title;
    private String send_time;
    private String content;
    private String status;

    public String getNotice_id() {
        return notice_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    /**
     * List icon: the plain notice icon once read, the highlighted one while unread.
     */
    public int getStatusIcon() {
        // Any status other than "1", null included, counts as unread; calling equals on the
        // literal keeps a null status from throwing.
        if ("1".equals(status)) {
            return R.drawable.tabbar_notify;
        }
        return R.drawable.tabbar_notifyselected;
    }
}
