/*
 * Tests HostSelector's probing against live local game servers and dead URLs. Each dead URL comes
 * from a MockWebServer that is started and then shut down, so nothing listens on its port. A first
 * start probes every URL at once and reports the first to answer. A following start probes one URL
 * after another, best weighted first. Each test also expects saving the history to throw a
 * LinkageError that the main loop catches. The last test shows that only sequential probing
 * reports failure.
 */
package probing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppContext;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;
import support.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class HostSelectorTest {
    private final List<GameServer> servers = new ArrayList<>();
    /**
     * What the listener heard, in order, as "success <port>" or "failure".
     */
    private final List<String> heard = new ArrayList<>();
    private final HostSelector.Listener listener = new HostSelector.Listener() {
        @Override
        public void onSuccess(Connection connection, Response response) {
            heard.add("success " + connection.request().url().port());
        }

        @Override
        public void onFailure() {
            heard.add("failure");
        }
    };

    @Before
    public void setUp() {
        AppContext.set(RuntimeEnvironment.getApplication());
        // MainLoop.thrown is shared, so it is emptied before each test checks it.
        MainLoop.thrown.clear();
    }

    @After
    public void tearDown() throws IOException {
        for (GameServer server : servers) {
            server.shutdown();
        }
    }

    private GameServer live() throws IOException {
        GameServer server = new GameServer();
        server.start(0);
        servers.add(server);
        return server;
    }

    private static String url(GameServer server) {
        return "ws://localhost:" + server.getPort() + "/";
    }

    private static String dead() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        // The port is kept after shutdown; nothing listens there, so probes to it fail.
        server.shutdown();
        return "ws://localhost:" + server.getPort() + "/";
    }

    /** Saving the history stops on the hidden key alias of the encrypted store (a LinkageError). */
    private static void assertHistorySaveStopped() {
        assertTrue(MainLoop.thrown.stream().anyMatch(t -> t instanceof LinkageError));
    }

    @Test
    public void firstStartProbesAllAtOnceAndWeighsTheWinner() throws Exception {
        GameServer server = live();
        String dead = dead();
        HostSelector selector = new HostSelector();
        selector.start(new String[]{dead, url(server)}, listener);

        assertTrue(MainLoop.until(() -> !heard.isEmpty()));
        assertEquals(List.of("success " + server.getPort()), heard);
        assertEquals(1, selector.sumWeights(url(server)));
        assertEquals(0, selector.sumWeights(dead));
        assertHistorySaveStopped();
    }

    @Test
    public void startWithinFiveMinutesProbesOneAfterAnotherBestFirst() throws Exception {
        GameServer known = live();
        HostSelector selector = new HostSelector();
        selector.start(new String[]{dead(), url(known)}, listener);
        assertTrue(MainLoop.until(() -> !heard.isEmpty()));

        GameServer fresh = live();
        // Counting requests on the known server shows that it was probed again.
        int before = known.getRequestCount();
        selector.start(new String[]{url(fresh), url(known)}, listener);
        assertTrue(MainLoop.until(() -> known.getRequestCount() > before));
        MainLoop.idleFor(Duration.ofSeconds(3));

        // The fresh server is listed first but got no request, because the known winner was tried
        // first and answered.
        assertEquals(0, fresh.getRequestCount());
        assertEquals(1, heard.size());
        assertHistorySaveStopped();
    }

    /** Parallel probing saves the history before it can tell of the failure, and that save stops. */
    @Test
    public void failureWhenNoServerAnswersIsToldBySequentialProbingOnly() throws Exception {
        HostSelector selector = new HostSelector();
        String[] dead = {dead(), dead()};
        selector.start(dead, listener);
        // Parallel probing reports nothing here, so the test waits for the history save's
        // exception instead.
        assertTrue(MainLoop.until(() -> !MainLoop.thrown.isEmpty()));
        assertHistorySaveStopped();
        assertTrue(heard.isEmpty());

        // This second start probes in sequence, which does report the failure.
        selector.start(dead, listener);
        assertTrue(MainLoop.until(() -> !heard.isEmpty()));
        assertEquals(List.of("failure"), heard);
    }
}
