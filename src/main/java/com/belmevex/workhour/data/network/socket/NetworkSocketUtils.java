/*
 * Owns the app's single socket.io connection. setupSocket wires a SocketServerHandler for the
 * current activity, connect opens the socket with the session token, and listener binds the events
 * that feed that handler. The connected flag is set by the connect and userdisconnect events and
 * read by SocketSendData before it emits a join, message or room creation.
 */
package com.belmevex.workhour.data.network.socket;

import android.app.Activity;
import android.util.Log;

import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;

public class NetworkSocketUtils {
    /**
     * Written from socket event callbacks and read by other callers; volatile makes each write
     * visible across threads.
     */
    private volatile boolean isConnected;
    private static NetworkSocketUtils instance = null;
    private Socket socket;
    private ISocketListener listener;
    private String TAG = "Chat NetworkSocketUtils";

    public static NetworkSocketUtils getInstance() {
        if (instance == null) {
            instance = new NetworkSocketUtils();
        }
        return instance;
    }

    public void setupSocket(Activity activity) {
        // Runs only with a login and a non-empty token. The listener is replaced on every call,
        // even when already connected, so events reach the newest activity.
        if (ChatData.getInstance().isLogin && ChatData.getInstance().getToken().length() > 0) {
            try {
                SocketServerHandler handler = new SocketServerHandler();
                handler.setHelper(new NetworkSocketListenerServer(activity));
                setListener(handler);
                connect(NetworkClient.BASE_URL, ChatData.getInstance().getToken());
            }catch (Exception ex){
                Log.e(TAG, "setUpSocket: " + ex.getMessage() );
            }
        }
    }

    public void connect(String uri, String token) throws Exception {
        // Already connected: this only re-registers the handlers and keeps the live socket, so the
        // token is not sent again.
        if (isConnected) {
            listener();
            return;
        }
        if (socket != null) {
            socket.close();
        }
        IO.Options opts = new IO.Options();
        // A socket of its own, so a new token is sent rather than the one cached for this uri
        opts.forceNew = true;
        opts.query = "token=" + token;
        socket = IO.socket(uri, opts);
        // Handlers are bound before connect() so the connect event cannot fire with nothing
        // listening.
        listener();
        socket.connect();
        Log.e(TAG, "connect: Socket connecting...");
    }

    /**
     * Needs socket to be set, so it runs only after connect has created one. Each off call removes
     * the earlier handler, so repeated calls leave one handler per event.
     */
    public void listener() {
        Log.e(TAG,"listener: ");
        socket.off("connect");
        socket.on("connect", args -> {
            Log.e(TAG,"listener: Socket connected");
            isConnected = true;
            if(listener != null){
                listener.onConnected();
            }
        });

        socket.off("userdisconnect");
        socket.on("userdisconnect", args -> {
            Log.e(TAG,"listener: Socket disconnected");
            isConnected = false;
            if(listener != null){
                listener.onDisconnected();
            }
        });

        socket.off("joined");
        socket.on("joined", args -> {
            Log.e(TAG,"listener: Socket joined room");
        });

        socket.off("event");
        socket.on("event", args -> {
            // Only a JSONObject first argument reaches onSuccess; any other type, or no argument
            // at all, is reported through onFail.
            if (args.length > 0) {
                if(args[0] instanceof JSONObject){
                    if (listener != null){
                        Log.e(TAG, "listener event: " + String.valueOf(args[0]));
                        listener.onSuccess((JSONObject) args[0]);
                    }
                }else {
                    Log.e(TAG,"listener: Socket Data is not a string " + args);
                    listener.onFail("Socket Data is not a string " + args);
                }
            } else {
                Log.e(TAG,"listener: Socket No data");
                listener.onFail("Socket No data");
            }
        });
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Clears the flag before closing so senders stop emitting at once; with no socket it does
     * nothing.
     */
    public void close() {
        if (socket != null) {
            isConnected = false;
            socket.close();
        }
    }

    public void setListener(ISocketListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
