/*
 * Wraps a list row that is either a SettlementItem or a heading made of a type and a name. The
 * constructor chosen decides which fields are set, and the others stay null.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

public class SettlementDetailWarp implements Serializable {
    private SettlementItem item;
    /**
     * These are the values declared for type; nothing in this class checks that type holds one of
     * them.
     */
    public static final String INCOME="1";
    public static final String EXPENSES="2";
    private String name;
    private String type;

    public SettlementDetailWarp(SettlementItem item){
        this.item=item;
    }

    public SettlementDetailWarp(String type,String name){
        this.type=type;
        this.name=name;
    }

    public SettlementItem getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setItem(SettlementItem item) {
        this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
