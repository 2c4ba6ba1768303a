/*
 * Plain message with an int code, an extra int and text; unset fields stay 0 or null.
 */
package co.pelvozo.pay.event;

/**
 * 事件，如主动发送刷新指令
 */
public class Event {

    public int code;
    public int extra;
    public String message;

    public Event(){

    }

    public Event(int code) {
        this.code = code;
    }

    public Event(int code,int extra){
        this.code = code;
        this.extra = extra;
    }
}
