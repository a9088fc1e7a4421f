/*
 * A JDK HttpServer on a free loopback port with one handler for all paths: it counts the hit,
 * looks up the code and body set by answer and replies. The class also holds two static helpers
 * the other tests share. waitFor polls a condition while stepping Robolectric's main looper, and
 * reset clears a static singleton field by reflection.
 */
package com.qualeria.base.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualeria.base.stats.Crypto;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the tests: answers each path as set (a body's chars are its bytes), and counts the requests. */
public class TestServer {

    private final HttpServer server;
    /**
     * Maps a path to {code, body}. The maps are concurrent because the handler threads read them
     * while tests write.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The hit is counted before the lookup, so requests to paths never set are counted
            // too.
            hits.merge(path, 1, Integer::sum);
            Object[] answer = answers.getOrDefault(path, new Object[]{404, ""});
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so binary data passed in as a
            // String, such as a PNG, goes out unchanged.
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.ISO_8859_1);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body
            // of unknown length.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets several requests be answered at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers path with code and body; returns the path's URL. */
    public String answer(String path, int code, String body) {
        answers.put(path, new Object[]{code, body});
        // The real port is read from the bound address, since port 0 let the system choose it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers path with the JSON encoded as the server encodes it. */
    public String answerEncoded(String path, String json) {
        return answer(path, 200, Crypto.encrypt(json));
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper (moving its clock on, for retry delays) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20 s real-time limit, checked by assertTrue in every round.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each round moves the looper clock on by 500 ms, so posted delays of a few seconds
            // pass within a few rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Drops a singleton, so that the next getInstance starts afresh. */
    public static void reset(Class<?> clazz, String field) throws Exception {
        // The name must match the declared static field exactly, or getDeclaredField throws
        // NoSuchFieldException; a null target is valid only for a static field.
        Field f = clazz.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
