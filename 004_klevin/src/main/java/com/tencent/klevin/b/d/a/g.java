package com.tencent.klevin.b.d.a;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * javanano's WireFormatNano for the v1 messages. A read error comes out as an unchecked
 * IllegalStateException, as in {@link a}.
 */
public final class g {
    /** EMPTY_STRING_ARRAY: the default of the repeated string fields. */
    public static final String[] f = WireFormatNano.EMPTY_STRING_ARRAY;

    private g() {
    }

    /** getRepeatedFieldArrayLength: how many fields with this tag follow back to back. */
    public static int a(a input, int tag) {
        try {
            return WireFormatNano.getRepeatedFieldArrayLength(input.input, tag);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** parseUnknownField: skips a field; false at an end-group tag. */
    public static boolean b(a input, int tag) {
        try {
            return WireFormatNano.parseUnknownField(input.input, tag);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
