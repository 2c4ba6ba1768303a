/*
 * type is the only field, so the command name is all a handler can read from it.
 */
package co.pelvozo.pay.bean;

/**
 * Command posted by the web page through the JS bridge, e.g. {"type":"cmd_join_mondelay"}.
 */
public class ActionH5 {
    public String type;
}
