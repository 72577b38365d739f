/*
 * Tests MyWebSocket against the stub server that AppTestBase provides. The first test gives the
 * socket a handler that records each message's what code. It then connects, checks that the server
 * saw the token and one text message, and expects what 2000 after closeConnect. The second test
 * starts MainActivity, restarts the server on the same ports and advances the main looper's clock
 * until the token appears again.
 */
package cc.telsafen.riverPatrol.socket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.MainActivity;
import cc.telsafen.riverPatrol.server.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyWebSocketTest extends AppTestBase {

    @Test
    public void connectsWithTokenSendsAndReportsClose() throws Exception {
        // A thread-safe list, because the handler adds to it and the waitFor conditions read it,
        // possibly from different threads.
        final List<Integer> got = new CopyOnWriteArrayList<Integer>();
        final MyWebSocket socket = new MyWebSocket(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        socket.initSocketClient();
        socket.connect();
        waitFor("the token", () -> server.socketTokens().contains(TOKEN));
        // the client may see the handshake a moment after the server: send until it arrives
        waitFor("hello", () -> {
            // Sending only while the server has recorded nothing means a send lost before the
            // handshake is retried on the next check without piling up copies.
            if (server.socketMessages().isEmpty()) {
                socket.sendMsg("hello");
            }
            return server.socketMessages().contains("hello");
        });
        // Connecting and sending post nothing to the handler; only the close below is expected to
        // report.
        assertTrue(got.isEmpty());
        socket.closeConnect();
        // 2000 is the what code the test expects the socket to post once the connection has
        // closed.
        waitFor("2000", () -> got.contains(2000));
        socket.sendMsg("late"); // nothing to send it on, and no crash
    }

    @Test
    public void mainActivityReconnectsAfterTheServerClosed() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the socket", () -> server.socketTokens().contains(TOKEN));
        int httpPort = server.httpPort();
        int wsPort = server.wsPort();
        server.stop();
        // Reusing both ports keeps the app's socket URL valid, and the token check below is made
        // on the new instance.
        server = new StubServer(httpPort, wsPort);
        server.start();
        waitFor("the reconnection", () -> {
            // Robolectric's paused main looper runs delayed work only when its clock advances, so
            // each check moves it 5 seconds to let a scheduled reconnect fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return server.socketTokens().contains(TOKEN);
        });
    }
}
