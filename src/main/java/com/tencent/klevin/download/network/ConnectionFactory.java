/*
 * Abstract source of HttpRequest objects, obtained through its single create method.
 */
package com.tencent.klevin.download.network;

public interface ConnectionFactory {
    HttpRequest create();
}
