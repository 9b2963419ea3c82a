/*
 * Builds the ticket string from a client id and a request timestamp.
 */
package com.tencent.klevin.utils;

/**
 * The sdkTicket sent with ad requests and log reports once the server has handed out a client id
 * (its ticket): the client id and a digest that binds it to the request's timestamp.
 */
public final class SdkTicketUtils {

    private SdkTicketUtils() {
    }

    public static String build(String clientId, String timestamp) {
        if (clientId == null || timestamp == null) {
            return "";
        }
        // Client id abc with timestamp 100 gives abc: followed by the MD5 hex of abc:100; either
        // input null gives an empty ticket.
        return clientId + ":" + Md5Utils.md5(clientId + ":" + timestamp);
    }
}
