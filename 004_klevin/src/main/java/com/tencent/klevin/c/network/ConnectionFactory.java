package com.tencent.klevin.c.network;

/**
 * Supplies a fresh HttpRequest for each call.
 */
public interface ConnectionFactory {
    HttpRequest create();
}
