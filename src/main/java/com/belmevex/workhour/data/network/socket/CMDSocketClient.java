/*
 * Names the events the client emits and the values of an incoming payload's "type" field that
 * SocketServerHandler dispatches on.
 */
package com.belmevex.workhour.data.network.socket;

public class CMDSocketClient {
    public static final String CMD_MESSAGE = "message";
    public static final String CMD_CREATE_ROOM = "createroom";
    public static final String CMD_SEND_MESSAGE = "messagedetection";
    public static final String CMD_SEND_JOIN = "join";
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
}
