/*
 * Robolectric tests for the two news screens, run against a local NewsSearch server that is filled
 * once from a temporary file of 45 anime and 3 manga items. Each test points the screens at a
 * search URL through the news.search system property before it builds the activity. It then reads
 * rows through the list adapter, scrolls, clicks, or times a page load. The server is shared by
 * the whole class and stopped after it, and Parse is reset after every test so the next test's
 * Application can initialize it again.
 */
package com.zalbevik.animenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import newssearch.NewsSearch;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private static HttpServer search;

    @BeforeClass
    public static void startSearch() throws Exception {
        List<String> items = new ArrayList<>();
        // The 45 anime lines fill two pages of 20, the most the scroll test expects, with five
        // left over; each line holds title, link, image link and snippet, tab-separated as
        // NewsSearch reads them.
        for (int i = 0; i < 45; i++) {
            items.add("Anime " + i + "\thttp://example.com/a" + i + "\thttp://example.com/a" + i + ".png\tAbout anime " + i);
        }
        for (int i = 0; i < 3; i++) {
            items.add("Manga " + i + "\thttp://example.com/m" + i + "\thttp://example.com/m" + i + ".png\tAbout manga " + i);
        }
        File file = File.createTempFile("news", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), items);
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        search = NewsSearch.start(file.toPath(), 0);
    }

    @AfterClass
    public static void stopSearch() {
        search.stop(0);
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    private static void searchAt(int port) {
        System.setProperty("news.search", "http://localhost:" + port + "/search");
    }

    private static ListItem row(ListView list, int position) {
        return (ListItem) list.getAdapter().getItem(position);
    }

    @Test
    public void animeShowsFirstPageThenNextPageOnScroll() {
        searchAt(search.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(AnimeNewsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView3);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Anime 7", row(list, 7).getTitle());
        assertEquals("About anime 7", row(list, 7).getBody());
        assertEquals("http://example.com/a7", row(list, 7).getLink());
        TextView title = (TextView) list.getAdapter().getView(7, null, list).findViewById(R.id.textView2);
        assertEquals("Anime 7", title.getText().toString());

        // Selecting position 19, the last row of the first page, and then running the main
        // looper's pending work should bring in the next 20 items, Anime 20 to Anime 39.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, list.getAdapter().getCount());
        assertEquals("Anime 20", row(list, 20).getTitle());
        assertEquals("Anime 39", row(list, 39).getTitle());
        // A first visible position past 0 shows that the list kept its scroll and did not jump
        // back to the top when the page was added.
        assertTrue(list.getFirstVisiblePosition() > 0);

        list.performItemClick(null, 3, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/a3", started.getStringExtra("url"));
    }

    @Test
    public void mangaShowsMangaItems() {
        searchAt(search.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(MangaNewsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView2);
        // The three rows are exactly the three manga lines, so none of the 45 anime lines reached
        // this screen.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Manga 2", row(list, 2).getTitle());
        assertEquals("http://example.com/m2", row(list, 2).getLink());
    }

    @Test
    public void pageLoadWaitsForTheSearchWithoutSpinning() {
        // The /slow context stays on the shared server until stopSearch. It answers after one
        // second with status 200 and no body, since length -1 means none.
        search.createContext("/slow", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        System.setProperty("news.search", "http://localhost:" + search.getAddress().getPort() + "/slow");
        AnimeNewsActivity anime = Robolectric.buildActivity(AnimeNewsActivity.class).setup().get();
        MangaNewsActivity manga = Robolectric.buildActivity(MangaNewsActivity.class).setup().get();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long start = threads.getCurrentThreadCpuTime();
        anime.loadNews(1);
        manga.loadNews(1);
        // 500_000_000 ns is 0.5 s of CPU, half of the handler's 1 s sleep, so a thread that looped
        // while waiting for the answer would break this bound.
        assertTrue(threads.getCurrentThreadCpuTime() - start < 500_000_000L);
    }

    @Test
    public void searchThatDoesNotAnswerLeavesListEmpty() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // screen's request fails and the list must come up with an adapter but no rows.
        try (ServerSocket closed = new ServerSocket(0)) {
            searchAt(closed.getLocalPort());
        }
        Activity activity = Robolectric.buildActivity(AnimeNewsActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView3)).getAdapter().getCount());
    }
}
