/*
 * selected starts false, since the constructor sets only name and value. Items with the same name
 * are neither merged nor checked here.
 */
package co.pelvozo.pay.bean;

/**
 * One choice of a filter list: name is the code sent or saved (e.g. "WECHAT" or a client id),
 * value the label shown, selected whether it is ticked.
 */
public class ListItem {
    public String name;
    public String value;
    public boolean selected;

    public ListItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
