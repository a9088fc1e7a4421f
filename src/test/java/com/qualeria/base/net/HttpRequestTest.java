/*
 * Drives HttpRequest against a TestServer. Each test enqueues a request whose URL points at a path
 * set on the server, then waitFor steps the main looper until the callback sets done. The callback
 * stores either the parsed bean or the error code in fields that the enqueue helper clears first.
 * The tests cover decoding a Crypto-encoded body into MainListData, the error codes and which
 * failures are retried, and a request with getMethod returning 1.
 */
package com.qualeria.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualeria.base.bean.MainListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private TestServer server;
    private Object data;
    private int errorCode;
    private boolean done;

    /**
     * The callback only writes the test's fields; done is what waitFor polls.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            data = o;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void enqueue(final String url, int maxRetry) throws InterruptedException {
        // A DefaultResponse with only the URL overridden, so its other settings stay as they are.
        HttpRequest request = new DefaultResponse() {
            @Override
            public String getUrl() {
                return url;
            }
        };
        request.setMaxRetry(maxRetry);
        // done and data are cleared so the next wait and asserts cannot see the previous request's
        // result. errorCode is not cleared, but each case below expects its own code.
        done = false;
        data = null;
        request.enqueue(MainListData.class, callback);
        TestServer.waitFor(() -> done);
    }

    @Test
    public void goodAnswerIsDecodedAndParsedIntoTheBean() throws Exception {
        enqueue(server.answerEncoded("/main", "{\"version\":7,\"update\":[{\"id\":\"a\"}]}"), 3);

        MainListData list = (MainListData) data;
        assertEquals(7, list.getVersion());
        assertEquals("a", list.getList().get(0).getId());
        // One hit: a good answer is fetched once.
        assertEquals(1, server.hits("/main"));
    }

    @Test
    public void failuresEndInOnErrorRetryingOnlyWhatMayPass() throws Exception {
        // a body Crypto cannot decode
        enqueue(server.answer("/plain", 200, "{\"version\":7}"), 0);
        // 600 is the code expected for a body that cannot be decoded. maxRetry 0 allows no further
        // try.
        assertEquals(600, errorCode);
        assertNull(data);

        // a client error is not retried
        enqueue(server.answer("/missing", 404, ""), 3);
        assertEquals(404, errorCode);
        // A single hit even though maxRetry is 3.
        assertEquals(1, server.hits("/missing"));

        // a server error is retried (after 2 s, 4 s), then reported
        enqueue(server.answer("/busy", 503, ""), 2);
        assertEquals(503, errorCode);
        // maxRetry 2 gives three hits, the first try and two retries. waitFor moves the looper
        // clock 500 ms per round, so the delays pass.
        assertEquals(3, server.hits("/busy"));
    }

    @Test
    public void postRequestIsSentAndAnswered() throws Exception {
        final String url = server.answerEncoded("/post", "{\"version\":3}");
        HttpRequest request = new HttpRequest() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public int getMethod() {
                // The test name takes 1 as POST; the server answers any method the same way.
                return 1;
            }
        };
        request.enqueue(MainListData.class, callback);
        TestServer.waitFor(() -> done);

        assertEquals(3, ((MainListData) data).getVersion());
        assertEquals(1, server.hits("/post"));
    }
}
