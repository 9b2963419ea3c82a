/*
 * An immutable pair of a result code and its message.
 */
package com.tencent.klevin.base.okhttp;

/**
 * The result of a call that returns only its code and message (ret_code, err_msg).
 */
public class Tip {
    public final int code;
    public final String msg;

    public Tip(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
