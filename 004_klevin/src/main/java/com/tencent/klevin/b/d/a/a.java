package com.tencent.klevin.b.d.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

/**
 * Reading side of the v1 Sspservice messages: javanano's CodedInputByteBufferNano under the
 * short names the messages call. A read error (truncated or malformed bytes) comes out as an
 * unchecked IllegalStateException, since the messages declare no IOException.
 */
public final class a {
    final CodedInputByteBufferNano input;

    public a(CodedInputByteBufferNano input) {
        this.input = input;
    }

    /** readTag: 0 at the end of the input. */
    public int l() {
        try {
            return input.readTag();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** readString */
    public String k() {
        try {
            return input.readString();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** readInt64 */
    public long e() {
        try {
            return input.readInt64();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** readInt32 */
    public int d() {
        try {
            return input.readInt32();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** readDouble */
    public double c() {
        try {
            return input.readDouble();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** readMessage: merges one length-delimited message into msg. */
    public void a(e msg) {
        try {
            input.readMessage(msg);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
