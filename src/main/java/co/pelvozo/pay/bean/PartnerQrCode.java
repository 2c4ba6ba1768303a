/*
 * Holds three text values, qrcode, qrcode_board and url, with a plain getter and setter for each;
 * nothing here validates, parses or renders them, so null stays null.
 */
package co.pelvozo.pay.bean;

public class PartnerQrCode {
    private String qrcode;
    private String qrcode_board;
    private String url;

    public String getQrcode() {
        return qrcode;
    }

    public String getQrcode_board() {
        return qrcode_board;
    }

    public String getUrl() {
        return url;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setQrcode_board(String qrcode_board) {
        this.qrcode_board = qrcode_board;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
