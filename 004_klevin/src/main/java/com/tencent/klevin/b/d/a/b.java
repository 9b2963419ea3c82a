package com.tencent.klevin.b.d.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

/**
 * Writing side of the v1 Sspservice messages: javanano's CodedOutputByteBufferNano under the
 * short names the messages call. Instance b(...) writes a field, static a(...) computes its size.
 * A write error (no space left in the buffer) comes out as an unchecked IllegalStateException.
 */
public final class b {
    private final CodedOutputByteBufferNano output;

    public b(CodedOutputByteBufferNano output) {
        this.output = output;
    }

    /** writeString */
    public void b(int fieldNumber, String value) {
        try {
            output.writeString(fieldNumber, value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** writeInt32 */
    public void b(int fieldNumber, int value) {
        try {
            output.writeInt32(fieldNumber, value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** writeInt64 */
    public void b(int fieldNumber, long value) {
        try {
            output.writeInt64(fieldNumber, value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** writeDouble */
    public void b(int fieldNumber, double value) {
        try {
            output.writeDouble(fieldNumber, value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** writeMessage */
    public void b(int fieldNumber, e value) {
        try {
            output.writeMessage(fieldNumber, value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** computeStringSize */
    public static int a(int fieldNumber, String value) {
        return CodedOutputByteBufferNano.computeStringSize(fieldNumber, value);
    }

    /** computeInt32Size */
    public static int a(int fieldNumber, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(fieldNumber, value);
    }

    /** computeInt64Size */
    public static int a(int fieldNumber, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(fieldNumber, value);
    }

    /** computeDoubleSize */
    public static int a(int fieldNumber, double value) {
        return CodedOutputByteBufferNano.computeDoubleSize(fieldNumber, value);
    }

    /** computeMessageSize */
    public static int a(int fieldNumber, e value) {
        return CodedOutputByteBufferNano.computeMessageSize(fieldNumber, value);
    }

    /** computeStringSizeNoTag: one element of a repeated string field, without its tag. */
    public static int a(String value) {
        return CodedOutputByteBufferNano.computeStringSizeNoTag(value);
    }
}
