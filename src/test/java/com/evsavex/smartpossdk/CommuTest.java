/*
 * Runs the client's network exchange against a real socket server on the loopback address, which
 * serves one client on its own thread. startHost binds the server, starts that thread with a
 * scripted Exchange and points pos at the server's port. The tests then call dataCommu, and
 * sometimes continueRecv or destroy. awaitCalls pumps the main looper until the shared Calls
 * listener has been told the expected number of times. Latches order the host thread's steps
 * against the test thread.
 */
package com.evsavex.smartpossdk;

import android.os.Looper;

import com.evsavex.smartpossdk.commu.Commu;
import com.evsavex.smartpossdk.commu.CommuListener;
import com.evsavex.smartpossdk.commu.CommuParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommuTest extends BoundServiceTest {
    /**
     * Bound to a free port by startHost and closed after each test; the refusal test closes it
     * early so that the next connect fails.
     */
    private ServerSocket host;
    /** Counted down when the host has read a request. */
    private final CountDownLatch requested = new CountDownLatch(1);
    /** Counted down to let the host send its second reply. */
    private final CountDownLatch secondReply = new CountDownLatch(1);
    /**
     * One listener shared by every dataCommu call in a test, so count() grows across calls.
     */
    private final Calls calls = new Calls();

    /** What the listener was told, and whether on the main thread. */
    static class Calls implements CommuListener {
        final List<String> replies = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        /**
         * Starts true and is ANDed on every callback, so a single callback off the main looper
         * leaves it false for good.
         */
        boolean allOnMain = true;

        @Override
        public void onReceive(byte[] reply) {
            // Looper.myLooper() is null on a thread without a looper, so a callback from a worker
            // thread fails this check.
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
            replies.add(new String(reply, StandardCharsets.US_ASCII));
        }

        @Override
        public void onError(int error, String message) {
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
            // Only the code is kept; tests compare it against the Commu error constants.
            errors.add(error);
        }

        /**
         * Replies and errors together, which is what awaitCalls waits on.
         */
        int count() {
            return replies.size() + errors.size();
        }
    }

    /** What a payment host on loopback does with its one client; then it waits until the client closes. */
    private interface Exchange {
        void serve(InputStream in, OutputStream out) throws Exception;
    }

    @Before
    public void noDataProcessListener() {
        // Clears any completion predicate, so only the test that sets one runs with it.
        pos.setDataProcessListener(null);
    }

    @After
    public void closeHost() throws IOException {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Port 0 lets the system pick a free port and the backlog is 1, since only one client is
     * expected. The server must be bound before the params read getLocalPort.
     */
    private void startHost(Exchange exchange, int timeout) throws IOException {
        host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket client = host.accept()) {
                exchange.serve(client.getInputStream(), client.getOutputStream());
                // Blocks until the client closes or the socket breaks, so the client never sees an
                // early end of stream; any exception here only ends the thread.
                client.getInputStream().read();
            } catch (Exception ignored) {
                // the test is over
            }
        });
        // A daemon thread left blocked on accept or read cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        CommuParams params = new CommuParams();
        params.host = InetAddress.getLoopbackAddress().getHostAddress();
        params.port = host.getLocalPort();
        params.timeout = timeout;
        pos.setCommuParams(params);
    }

    /**
     * Flushes each piece so that separate sends leave as separate writes.
     */
    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Runs the main looper until the listener has been told count times. */
    private void awaitCalls(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // callbacks posted to it can run. The exact-count assert also catches extra calls.
        for (int i = 0; i < 500 && calls.count() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, calls.count());
    }

    @Test
    public void sendsARequestAndReceivesTheHostsReplies() throws Exception {
        // The host reads exactly the seven bytes of "request" and answers "reply to request". It
        // holds the second reply until the test has seen the first.
        startHost((in, out) -> {
            byte[] request = new byte[7];
            assertEquals(7, in.readNBytes(request, 0, 7));
            send(out, "reply to " + new String(request, StandardCharsets.US_ASCII));
            secondReply.await(5, TimeUnit.SECONDS);
            send(out, "second reply");
        }, 5000);
        pos.dataCommu(context, "request".getBytes(StandardCharsets.US_ASCII), calls);
        awaitCalls(1);
        secondReply.countDown();
        // Issued after the host is released, so the second reply is read as a new receive and
        // reported as a second onReceive.
        pos.continueRecv();
        awaitCalls(2);
        assertEquals(List.of("reply to request", "second reply"), calls.replies);
        assertTrue(calls.allOnMain);
    }

    @Test
    public void aDataProcessListenerAssemblesTheReplyOverSeveralReads() throws Exception {
        // The three pieces arrive 50 ms apart, so the client reads the reply in parts.
        startHost((in, out) -> {
            in.read();
            for (String part : new String[]{"0", "8AB", "CDEFGH"}) {
                send(out, part);
                Thread.sleep(50);
            }
        }, 5000);
        // a two-digit length, then that many bytes
        pos.setDataProcessListener(received -> received.length >= 2
                && received.length >= 2 + Integer.parseInt(new String(received, 0, 2, StandardCharsets.US_ASCII)));
        // Traced with the predicate: after "0" there is 1 byte, so it is false. "08AB" needs 2 + 8
        // = 10 bytes but has 4. "08ABCDEFGH" has 10, so a single reply holding all of it is
        // reported.
        pos.dataCommu(context, new byte[]{1}, calls);
        awaitCalls(1);
        assertEquals(List.of("08ABCDEFGH"), calls.replies);
    }

    @Test
    public void refusedConnectionsAndSilentHostsEndInTheFailureCall() throws Exception {
        // The host reads but never answers, so the 300 ms timeout gives ERR_TIMEOUT. The list
        // order then shows that the refused connect comes second.
        startHost((in, out) -> in.read(), 300);
        pos.dataCommu(context, new byte[]{1}, calls);
        awaitCalls(1);
        // Nothing listens on the port any more, so the next dataCommu fails to connect.
        host.close();
        pos.dataCommu(context, new byte[]{1}, calls);
        awaitCalls(2);
        assertEquals(List.of(Commu.ERR_TIMEOUT, Commu.ERR_CONNECT), calls.errors);
    }

    @Test
    public void destroyCutsATransferWithTheFailureCall() throws Exception {
        // The host sends nothing back, so the client's receive can only end through destroy.
        startHost((in, out) -> {
            in.read();
            requested.countDown();
        }, 0);
        pos.dataCommu(context, new byte[]{1}, calls);
        // Waiting here makes destroy cut the receive rather than the connect, which is why
        // ERR_RECEIVE is expected.
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        pos.destroy(context);
        awaitCalls(1);
        assertEquals(List.of(Commu.ERR_RECEIVE), calls.errors);
    }
}
