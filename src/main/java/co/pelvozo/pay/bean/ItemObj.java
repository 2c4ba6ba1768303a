/*
 * Fields are public and not final, so callers read and change them directly; nothing ties the type
 * value to what itemA and itemB hold.
 */
package co.pelvozo.pay.bean;

/**
 * One row of a sectioned list: type tells the row kind (0 header, 1 item), itemA and itemB carry
 * what that row shows.
 */
public class ItemObj<A, B> {
    public A itemA;
    public B itemB;
    public int type;

    public ItemObj(A itemA, B itemB, int type) {
        this.itemA = itemA;
        this.itemB = itemB;
        this.type = type;
    }
}
