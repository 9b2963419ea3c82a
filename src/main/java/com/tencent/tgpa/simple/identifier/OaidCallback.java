package com.tencent.tgpa.simple.identifier;

/**
 * 设备信息callback
 */
public interface OaidCallback {

    /**
     * May receive null or an empty string, depending on the service that answered.
     */
    void onOaidResult(String oaid);

}
