/*
 * Holds one page of notices plus the unread count, kept as text, so any numeric use must parse it.
 */
package co.pelvozo.pay.bean;

import java.util.List;

/**
 * One page of notices, with the number of unread notices as integer text.
 */
public class MessageList {
    private String unReadCounts;
    private List<MessageInfo> data;

    public String getUnReadCounts() {
        return unReadCounts;
    }

    public List<MessageInfo> getData() {
        return data;
    }
}
