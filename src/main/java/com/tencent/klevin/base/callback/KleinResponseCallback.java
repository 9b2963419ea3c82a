/*
 * Callback contract reporting success or failure per ad id, plus numeric events.
 */
package com.tencent.klevin.base.callback;

public interface
KleinResponseCallback {
    void onSuccess(int adId);

    void onFail(int adId);

    void onEvent(int event);
}
