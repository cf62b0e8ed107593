/*
 * Robolectric tests of Price against a local HTTP server that PriceServer starts from a CSV file.
 * The app reaches that server because the JVM's proxy properties point at it. Each test opens
 * Price by clicking a Countries row, then polls, sleeping and idling the main looper, until the
 * fetched reply has changed the view. reply swaps the server's handler for a fixed body, which a
 * latch can hold back, to test loading, error and empty replies.
 */
package com.raldetro.dailygold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prices.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {
    private HttpServer server;

    /** The price-server stand-in, reached as the JVM's HTTP proxy. */
    @Before
    public void startPriceServer() throws Exception {
        // Port 0 takes a free port, which is read back from getAddress. The path is relative, so
        // tests must run from the directory that holds stubs.
        server = PriceServer.start(0, Path.of("stubs/server/prices/prices.csv"));
        // These properties are JVM-wide and stay set after a test; each setUp overwrites the port
        // with its new server's.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopPriceServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Price as Countries opens it for the row at this position. */
    private static Price open(int position) throws Exception {
        Countries countries = CountriesTest.countries();
        shadowOf((ListView) countries.findViewById(R.id.listview_countries)).performItemClick(position);
        // The new Price gets the position and name extras that the row click put in the intent.
        return CountriesTest.start(shadowOf(countries).getNextStartedActivity());
    }

    /** Lets the fetch run and its reply reach the main thread, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds × 25 ms = 10 s. On timeout it returns without failing, and the
        // caller's assertions then report the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static String text(Price price, int id) {
        return ((TextView) price.findViewById(id)).getText().toString();
    }

    private static void awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void assertShowsSaudiPrices(Price price) throws InterruptedException {
        // kilo is the last id checked, so once it is non-empty every field below is expected to be
        // filled; expected strings pair with ids by index.
        await(() -> !text(price, R.id.kilo).isEmpty());
        int[] ids = {R.id.caliber_24, R.id.caliber_22, R.id.caliber_21, R.id.caliber_18, R.id.caliber_14,
                R.id.caliber_10, R.id.wqya, R.id.pound, R.id.kilo};
        String[] prices = {"520.40", "477.03", "455.35", "390.30", "303.57", "216.83", "16186.26", "3642.80",
                "520400.00"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(prices[i], text(price, ids[i]));
        }
        assertEquals("Last update: 2026-12-17 10:05", text(price, R.id.last_update));
        assertEquals(View.VISIBLE, price.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void showsTheChosenCountrysPricesFetchedForItsPositionPlusOne() throws Exception {
        Price price = open(1);
        assertEquals("Gold price in Saudi Arabia", text(price, R.id.toolbar_title));
        assertEquals("Currency: Saudi riyal (SAR)", text(price, R.id.currency));
        assertShowsSaudiPrices(price);
    }

    @Test
    public void emptyReplyShowsServerBusy() throws Exception {
        // The test expects this country to get an empty reply, so no price field is filled.
        Price price = open(5);
        awaitToast();
        assertEquals("server busy...", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(price, R.id.caliber_24));
    }

    /** The server answers every fetch with this body once the latch is open (or after 10 s). */
    private void reply(String json, CountDownLatch held) {
        // Replaces the CSV handler on the same path for every later request in this test.
        server.removeContext(PriceServer.PATH);
        server.createContext(PriceServer.PATH, exchange -> {
            try {
                // The result of the timed await is ignored, so after 10 s the body is sent anyway;
                // a latch of 0 replies at once.
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    public void loadingShowsUntilTheReplyArrives() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        reply("{\"calibers\":[]}", held);
        Price price = open(0);
        // The request is held at the latch, so after 300 ms and an idle, the dialog and progress
        // bar must show loading.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, price.findViewById(R.id.progressBar24).getVisibility());

        // Releasing the latch lets the empty calibers list arrive; loading then ends with the busy
        // toast and a hidden progress bar.
        held.countDown();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("server busy...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, price.findViewById(R.id.progressBar24).getVisibility());
    }

    @Test
    public void errorReplyShowsItsText() throws Exception {
        reply("{\"error\":\"Prices are being updated\"}", new CountDownLatch(0));
        Price price = open(0);
        awaitToast();
        assertEquals("Prices are being updated", text(price, R.id.last_update));
        assertEquals("Prices are being updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsServerBusy() throws Exception {
        // Stopping before open makes the connection fail; this is expected to give the same toast
        // as an empty reply.
        server.stop(0);
        open(0);
        awaitToast();
        assertEquals("server busy...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNetworkPanelAndEachRefreshFetchesOnceBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored after each offline open.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The same offline-then-online scenario runs once for each refresh button, each time with
        // a new Price.
        for (int refresh : new int[] {R.id.refresh2, R.id.refresh}) {
            // A null active network makes Price find no connection when it opens.
            shadowOf(cm).setActiveNetworkInfo(null);
            Price price = open(1);
            assertEquals(View.VISIBLE, price.findViewById(R.id.layout_network).getVisibility());
            assertEquals(View.GONE, price.findViewById(R.id.container).getVisibility());
            assertEquals(View.GONE, price.findViewById(R.id.update_detailes).getVisibility());

            shadowOf(cm).setActiveNetworkInfo(online);
            price.findViewById(refresh).performClick();
            // The network panel must be hidden right after the click, before any reply arrives.
            assertEquals(View.GONE, price.findViewById(R.id.layout_network).getVisibility());
            assertShowsSaudiPrices(price);
        }
    }
}
