/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package co.pelvozo.pay.bean;

public class ParentClientInfo {
}
