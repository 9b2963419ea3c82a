package com.tencent.klevin.b.d.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Base of the v1 Sspservice messages: a real javanano MessageNano whose messages write through
 * {@link b} and read through {@link a}, so MessageNano.toByteArray/mergeFrom work on them.
 */
public abstract class e extends MessageNano {
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) {
        writeTo(new b(output));
    }

    /** Writes the fields; each message overrides it. */
    public void writeTo(b output) {
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) {
        return mergeFrom(new a(input));
    }

    public abstract e mergeFrom(a input);

    /** MessageNano.mergeFrom(msg, data); malformed bytes come out as IllegalStateException. */
    public static <T extends e> T mergeFrom(T msg, byte[] data) {
        try {
            return MessageNano.mergeFrom(msg, data);
        } catch (InvalidProtocolBufferNanoException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
