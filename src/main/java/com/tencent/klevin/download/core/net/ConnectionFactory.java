/*
 * Produces a new Connection per request so implementations can be swapped.
 */
package com.tencent.klevin.download.core.net;

public interface ConnectionFactory {

    Connection create();
}
