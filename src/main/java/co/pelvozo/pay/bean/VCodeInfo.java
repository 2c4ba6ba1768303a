/*
 * Holds one captcha pair: the key to send back and its encoded image.
 */
package co.pelvozo.pay.bean;

/**
 * A captcha: its key, sent back with the typed code, and the image as Base64 PNG text.
 */
public class VCodeInfo {
    private String key;
    private String img;

    public String getKey() {
        return key;
    }

    public String getImg() {
        return img;
    }
}
