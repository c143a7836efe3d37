package com.zalbevik.animenews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lists manga news scraped from Google News search results, twenty per page, and opens a tapped
 * item in WebActivity.
 */
public class MangaNewsActivity extends AppCompatActivity{

    private ListView mListView;
    private List<Manga> mmangalist = new ArrayList<>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_news);

        adapter = new MyAdapter();
        mListView = (ListView) findViewById(R.id.listView2);
        // Loads the first page before the scroll listener is attached, so the listener's first
        // count increase comes from this load.
        loadNews(0);
        mListView.setOnScrollListener(new EndlessScrollListener());
    }

    /**
     * Fetches page no on a worker thread, appends its items to mmangalist, then rebinds the list
     * on the UI thread. Returns only after the fetch thread has ended.
     */
    public void loadNews(final int pageno) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        // The start offset is pageno * 20, so page 3 asks for results 60 to 79.
                        Elements es = Jsoup.connect(System.getProperty("news.search", "https://www.google.com.sg/search") + "?num=20&safe=off&tbm=nws&q=manga&oq=anime&start=" + pageno * 20).userAgent("Mozilla").get().select("tr");
                        for (Element e : es) {
                            Elements links = e.select("a");
                            if (links.toString().toUpperCase().contains("HTTP://")) {
                                String link = links.attr("href");
                                Elements titles = e.select("h3[class=r]");
                                final String title = titles.text();
                                Elements bodies = e.select("div[class=st]");
                                final String body = bodies.text();
                                link = link.split("=")[1].split("&")[0];
                                String imageLink = e.select("img").attr("src");
                                // Falls back to a fixed logo so Picasso is never given an empty
                                // path.
                                if (imageLink.isEmpty()) {
                                    imageLink = "http://www.google.com/images/branding/googlelogo/1x/googlelogo_color_272x92dp.png";
                                }
                                // Caps the whole list at (pageno + 1) * 20 items; for page 2,
                                // parsing stops once 60 items are held.
                                if(mmangalist.size() == (pageno+1)*20)
                                    break;
                                Manga manga = new Manga(title, link, imageLink, body);
                                mmangalist.add(manga);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        final Thread showList = new Thread(new Runnable() {
            @Override
            public void run() {
                // The adapter is set once; later pages only notify it, so the list keeps its
                // scroll position.
                if (mListView.getAdapter() == null)
                    mListView.setAdapter(adapter);
                else
                    adapter.notifyDataSetChanged();
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes mmangalist directly, in the same order the adapter
                        // shows.
                        Manga manga = mmangalist.get(position);
                        String link = manga.getLink();
                        openBrowser(link);
                    }
                });
            }
        });
        thread.start();
        synchronized (this) {
            // Holds the caller here until the fetch thread ends, so showList only sees the finished
            // list.
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (Exception er) {
                }
            }
            // showList is never started; its run() executes on the UI thread, where the ListView
            // must be touched.
            runOnUiThread(showList);
        }
    }

    /**
     * Opens the link inside the app's WebActivity, passed under the "url" extra.
     */
    public void openBrowser(String link) {
        Intent browserIntent = new Intent(MangaNewsActivity.this, WebActivity.class);
        browserIntent.putExtra("url",link);
        startActivity(browserIntent);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mmangalist.size();
        }

        @Override
        public Object getItem(int position) {
            return mmangalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; items are identified only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.listview,null);

            Manga rowManga = mmangalist.get(position);

            TextView textViewRow = (TextView) rowView.findViewById(R.id.textView2);
            textViewRow.setText(rowManga.getTitle());

            TextView textViewRow2 = (TextView) rowView.findViewById(R.id.textView3);
            textViewRow2.setText(rowManga.getBody());

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView3);
            Picasso.with(MangaNewsActivity.this).load(rowManga.getImageLink()).into(imageView);
            return rowView;
        }
    }

    /**
     * Requests the next page when the last loaded item comes within visibleThreshold rows of the
     * screen.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The index of the last page loaded; -1 until page 0 has arrived
        private int currentPage = -1;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        public EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotal)) {
                // A grown item count means the last requested page has arrived.
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we call loadNews to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                //Scroll control
                if (currentPage < 7) {
                    // Pages above 7 are never requested, but loading is still set below, so after
                    // the cap this block is not re-entered until the item count grows.
                    loadNews(currentPage + 1);
                }

                loading = true;
            }
        }
    }
}
