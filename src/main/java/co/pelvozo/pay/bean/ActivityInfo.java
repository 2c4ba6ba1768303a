/*
 * Read-only promotion article with snake_case fields and getters named after them.
 */
package co.pelvozo.pay.bean;

/**
 * A promotion article. page_desc holds the URL of its banner image; content is HTML.
 */
public class ActivityInfo {
    private String article_id;
    private String title;
    /**
     * Already formatted as text; unlike CouponInfo, no parsed form is offered.
     */
    private String publish_time_format;
    private String content;
    private String page_desc;

    public String getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPublish_time_format() {
        return publish_time_format;
    }

    public String getContent() {
        return content;
    }

    public String getPage_desc() {
        return page_desc;
    }
}
