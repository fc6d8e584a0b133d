/*
 * Carries a token and a room name as private fields, with no methods to read or set them.
 */
package com.belmevex.workhour.data.network.model.request;

public class ChatHistoryResquest {
    private String token;
    private String roomName;

}
