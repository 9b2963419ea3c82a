package com.tencent.klevin.b.d.a;

import com.google.protobuf.nano.InternalNano;

/**
 * javanano's InternalNano: c is the lock the v1 messages take to set up their shared empty arrays.
 */
public final class c {
    public static final Object c = InternalNano.LAZY_INIT_LOCK;

    private c() {
    }
}
