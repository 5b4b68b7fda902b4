/*
 * Drives the billing flow end to end under Robolectric. Setup starts a local GameServer websocket
 * and points the app's game_servers manifest metadata at it. It seeds the session's product list
 * and BillingHelper's prices, then builds MainActivity and waits for a SOCKET_EVENT before any
 * test body runs. Frames the app sends are checked through the server's received queue, in arrival
 * order, and what reaches the game is checked through the ConchJNI log tag. HostSelector,
 * SessionManager, AppState and BillingHelper's prices are process-wide, so setup resets the
 * selector and overwrites the product state before each test.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.game.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.billing.BillingManager;
import events.EventBus;
import events.EventKey;
import model.ProductCache.ProductItem;
import model.ProductCache.ProductList;
import model.PurchaseStore.PurchaseRecord;
import probing.HostSelector;
import server.GameServer;
import state.AppState;
import state.SessionManager;
import support.MainLoop;

/** Billing as the start joins it: MainActivity, the socket client on the game server stand-in, and the game bridge. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and
     * received queue.
     */
    private final GameServer server = new GameServer();
    private ActivityController<MainActivity> controller;
    /**
     * Unix seconds one hour ahead, used as an unexpired expireSec. The game is expected to get it
     * times 1000, so a value of 5000 would be sent as expireTime 5000000.
     */
    private final long future = System.currentTimeMillis() / 1000 + 3600;

    @Before
    public void startTheApp() throws Exception {
        // Nulls HostSelector's static instance field before the server address changes below, so
        // this test does not start from a selector made during an earlier test.
        Field selector = HostSelector.class.getDeclaredField("instance");
        selector.setAccessible(true);
        selector.set(null, null);
        // Port 0 lets MockWebServer pick a free port, which getPort reads back for the URL below.
        server.start(0);
        Application context = RuntimeEnvironment.getApplication();
        // The app reads game_servers from the manifest metadata to find where to connect, so this
        // must be in place before the activity is built below.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("game_servers", "ws://localhost:" + server.getPort() + "/");
        // One in-app item, gem, and one subscription, vip, which the first test expects in the
        // store's SKU lists and in the game's item details.
        ProductList products = new ProductList();
        products.iapItems = List.of(item("gem"));
        products.subscriptionItems = List.of(item("vip"));
        SessionManager.getInstance().getData().productCache.productList = products;
        // prices is package-private, reachable because this test shares BillingHelper's package.
        // The expected item details echo each value as both price and originalPrice.
        BillingHelper.prices.put("gem", "$1");
        BillingHelper.prices.put("vip", "$5");
        AtomicBoolean connected = new AtomicBoolean();
        // The listener sets the flag on any SOCKET_EVENT, whatever its value, so setup only proves
        // that some socket event was posted.
        EventBus.getInstance().register((key, value) -> connected.set(true), EventKey.SOCKET_EVENT);

        controller = Robolectric.buildActivity(MainActivity.class);
        // setup runs create, start and resume. MainLoop.run puts anything thrown into
        // MainLoop.thrown instead of failing here, so a startup crash shows only as the wait below
        // timing out.
        MainLoop.run(controller::setup);
        assertTrue(MainLoop.until(connected::get));
    }

    @After
    public void stopTheServer() throws Exception {
        server.shutdown();
    }

    private static ProductItem item(String sku) {
        ProductItem item = new ProductItem();
        item.sku = sku;
        return item;
    }

    private static PurchaseRecord record(String id, String orderId, long expireSec) {
        PurchaseRecord record = new PurchaseRecord();
        record.id = id;
        record.orderId = orderId;
        record.expireSec = expireSec;
        return record;
    }

    private static List<String> sentToTheGame() {
        // Each script passed to ConchJNI.RunJS is logged under that tag, so this gives the scripts
        // sent to the game in call order.
        return ShadowLog.getLogsForTag("ConchJNI").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private String received() throws InterruptedException {
        // Gives null after five seconds with no frame, so a missing message fails an assertion
        // instead of hanging the test.
        return server.received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void onConnectTheSkusGoToTheStoreAndItemDetailsToTheGame() {
        // vip can only be a subscription if setSkuLists received it, which shows the connect
        // handed the cached product list to the store.
        assertTrue(BillingHelper.isSubscription("vip"));
        // The expected script is the callback name followed directly by a JSON array, with type
        // empty for both kinds of item.
        assertTrue(sentToTheGame().contains(
                "onBillingIapItemDetails[{\"id\":\"gem\",\"price\":\"$1\",\"originalPrice\":\"$1\",\"type\":\"\"}]"));
        assertTrue(sentToTheGame().contains(
                "onBillingSubscribeItemDetails[{\"id\":\"vip\",\"price\":\"$5\",\"originalPrice\":\"$5\",\"type\":\"\"}]"));
    }

    @Test
    public void ownedItemsGoToTheGame() {
        // vip has a future expiry and gem an expiry of 0. The expectations below show gem reported
        // as an unconsumed in-app item with its order id, and vip as a subscription with its
        // expiry in milliseconds.
        AppState.getInstance().purchaseStore.records = List.of(record("vip", "o0", future), record("gem", "o1", 0));
        // The event carries null, so the owned list can only come from the AppState purchase store
        // set just above.
        EventBus.getInstance().post(EventKey.SYNC_OWNED, null);

        assertTrue(sentToTheGame().contains("onBillingIapUnconsumedItemUpdated[{\"id\":\"gem\",\"orderId\":\"o1\"}]"));
        assertTrue(sentToTheGame().contains(
                "onBillingSubscribeUpdated[{\"id\":\"vip\",\"expireTime\":" + future * 1000 + "}]"));
    }

    /** The purchase's fields are read under hidden names: the id's name is given as bytes, the others are empty. */
    @Test
    public void aStorePurchaseIsReportedUnlessItIsOwnedAndUnexpired() throws Exception {
        String idName = decoder.StringDecoder.decode(new byte[]{72, 22, 88, 81, 19, 7, 76, 45, 83}, "");
        // vip is owned and unexpired, while old has expireSec 1, long past, so only old should be
        // reported.
        AppState.getInstance().purchaseStore.records = List.of(record("vip", "o0", future), record("old", "o2", 1));
        // Drops frames queued during setup so received() sees only this test's messages.
        server.received.clear();

        // onMessage is called directly rather than through the socket, with just the purchase's id
        // field.
        BillingManager.getInstance().onMessage("{\"" + idName + "\":\"vip\"}");
        BillingManager.getInstance().onMessage("{\"" + idName + "\":\"old\"}");

        // Exactly one report is expected, with every field empty.
        assertEquals("{\"data\":{\"orderId\":\"\",\"packageName\":\"\",\"productId\":\"\",\"purchaseToken\":\"\"}}", received());
        // No second frame is waiting: vip, owned and unexpired, is not reported.
        assertNull(server.received.poll());
    }

    /**
     * The request's key is read from the payload under a hidden name (empty here); the file the pending
     * requests are kept in has a hidden name too, so pausing drops them.
     */
    @Test
    public void aPendingRequestIsSentKeptForTheNextConnectAndDroppedOnPause() throws Exception {
        server.received.clear();
        // The request is sent at once, wrapping the payload string, its signature and the package
        // name.
        BillingManager.getInstance().onPendingRequest("{\"\":\"order-9\"}", "sig");
        // The payload is embedded as a JSON string, so its quotes appear escaped.
        String request = "{\"data\":{\"payload\":\"{\\\"\\\":\\\"order-9\\\"}\",\"signature\":\"sig\",\"packageName\":\"com.android.game\"}}";
        assertEquals(request, received());

        EventBus.getInstance().post(EventKey.SOCKET_EVENT, com.appsflyer.socket.SocketEvent.Type.UO);
        // A SOCKET_EVENT of type UO sends the same request again, which shows it was kept after
        // the first send.
        assertEquals(request, received());

        controller.pause().resume();
        EventBus.getInstance().post(EventKey.SOCKET_EVENT, com.appsflyer.socket.SocketEvent.Type.UO);
        // The consume acts as a marker: if the request were still pending after the pause, it
        // would arrive first and fail the assertion below.
        BillingManager.getInstance().consumeBillingIapPurchase("marker");
        assertEquals("{\"data\":{\"orderId\":\"marker\"}}", received());
    }

    /** The consumed order ids are kept in a file with a hidden name, so each consume is sent again. */
    @Test
    public void consumeSendsTheOrderIdEachTime() throws Exception {
        server.received.clear();
        BillingManager.getInstance().consumeBillingIapPurchase("o7");
        // The same order id consumed twice is expected as two identical frames, which received()
        // takes in order.
        BillingManager.getInstance().consumeBillingIapPurchase("o7");
        assertEquals("{\"data\":{\"orderId\":\"o7\"}}", received());
        assertEquals("{\"data\":{\"orderId\":\"o7\"}}", received());
    }
}
