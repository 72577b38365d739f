/*
 * Keeps one WebSocket client to the server, with the token saved in shared preferences appended to
 * the socket URL. initSocketClient builds the client only when none exists, then connect opens it
 * on a new thread, and sendMsg writes text while it exists. When the current client closes,
 * closeConnect clears the field so the next initSocketClient call builds a fresh client, and
 * message 2000 goes to the handler. The mWebSocketClient field is shared by caller threads and the
 * client's callbacks.
 */
package cc.telsafen.riverPatrol.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 原生websocket
 */
public class MyWebSocket {
    /**
     * Null before initSocketClient and after closeConnect; connect needs it set.
     */
    private WebSocketClient mWebSocketClient;
    private Context context;
    private Handler handler;

    /**
     * Use this constructor before initSocketClient, which reads the token through context and
     * reports closes through handler.
     */
    public MyWebSocket(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    public MyWebSocket() {
    }

    /**
     * 初始化websocket连接
     *
     * @throws URISyntaxException
     */
    public void initSocketClient() throws URISyntaxException {
        // A second call while a client exists keeps the old one, so the token is read only when a
        // new client is built.
        if (mWebSocketClient == null) {
            mWebSocketClient = new WebSocketClient(new URI(UrlConstants.WEB_SOCKET_URL
                    + UrlConstants.PARAM_TOKEN
                    + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME))) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i("aaa", "opened connection");
                }

                @Override
                public void onMessage(String message) {
                    Log.i("aaa", "received:" + message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // A late close of an earlier client leaves the current one alone.
                    if (mWebSocketClient == this) {
                        closeConnect();
                    }
                    Log.i("aaa", "Connection closed by " + (remote ? "remote peer" : "us") + ", info=" + reason);
                    // Sent for every close, including one from an earlier client.
                    handler.sendEmptyMessage(2000);
                }

                @Override
                public void onError(Exception ex) {
                    Log.i("aaa", "error:" + ex);

                }
            };
        }
    }

    //连接
    public void connect() {
        new Thread() {
            @Override
            public void run() {
                mWebSocketClient.connect();
            }
        }.start();
    }

    //关闭连接,并将连接置空
    public void closeConnect() {
        try {
            mWebSocketClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even if close throws, so initSocketClient can build a new client afterwards.
            mWebSocketClient = null;
        }
    }

    //发送
    public void sendMsg(String msg) {
        try {
            Log.i("aaa", "socket send->" + msg);
            // The client is gone once the connection has closed.
            if (mWebSocketClient != null) {
                mWebSocketClient.send(msg);
            }
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }

    }

}
