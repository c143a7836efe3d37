/*
 * Shows entries loaded from the Parse class "Recommendations" in a list that a search box filters
 * by title, and opens a tapped entry's link in WebActivity. onCreate starts a background query
 * whose callback fills mreclist and only then creates and sets the adapter, so the list stays
 * empty until the query returns. Typing in the SearchView runs the adapter's filter, which matches
 * against the full loaded list and swaps mreclist for the matches. The adapter's count, its rows
 * and the click handler all read mreclist, so they follow the current filter.
 */
package com.zalbevik.animenews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView mListView;
    private SearchView search_view;
    /**
     * Holds the items now shown: first the full Parse result, then whatever the last filter
     * produced.
     */
    private List<Recommendations> mreclist = new ArrayList<>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendations);
        mListView = (ListView) findViewById(R.id.listView);
        search_view = (SearchView) findViewById(R.id.searchView);

        //Parse Query
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Recommendations");
        // findInBackground returns at once and done runs later, so the search and click listeners
        // below are registered before any data exists.
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> recParseList, ParseException e) {
                // On failure nothing is added and no adapter is set, so the list stays empty and
                // typing a query does nothing.
                if (e == null) {
                    Log.d("score", "Retrieved " + recParseList.size() + " scores");
                    for (ParseObject parseObject : recParseList) {
                        String title = (String) parseObject.get("title");
                        String link = (String) parseObject.get("link");
                        String imageLink = (String) parseObject.get("imageLink");
                        String body = (String) parseObject.get("body");
                        Recommendations rec = new Recommendations(title, link, imageLink, body);
                        mreclist.add(rec);
                    }
                    // The adapter is built only after the loop, so its mallreclist refers to the
                    // same list object that was just filled.
                    adapter = new MyAdapter();
                    mListView.setAdapter(adapter);
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });

        search_view.setOnQueryTextListener(this);
        // Registered once; each click reads mreclist at that moment rather than a copy taken here.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id){
                Recommendations rec = mreclist.get(position);
                String link = rec.getLink();
                openBrowser(link);
            }
        });
    }

    /**
     * Passes the link to WebActivity under the extra key "url".
     */
    public void openBrowser(String link) {
        Intent browserIntent = new Intent(RecommendationsActivity.this, WebActivity.class);
        browserIntent.putExtra("url",link);
        startActivity(browserIntent);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter is set once the Parse callback has run; the guard keeps filter from being called
        // before that.
        if (adapter != null)
            adapter.getFilter().filter(newText);
        // Returning false lets the SearchView also run its default action.
        return false;
    }

    private class MyAdapter extends BaseAdapter implements Filterable {

        /**
         * Created on the first getFilter call and reused for every later query.
         */
        ValueFilter valueFilter;
        // Every loaded item; the adapter is created once the Parse callback has filled mreclist,
        // and filtering always starts from this list.
        private final List<Recommendations> mallreclist = mreclist;

        @Override
        public int getCount() {
            return mreclist.size();
        }

        @Override
        public Object getItem(int position) {
            return mreclist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call without using convertView.
            View rowView = getLayoutInflater().inflate(R.layout.listview,null);

            Recommendations rowRec = mreclist.get(position);

            TextView textViewRow = (TextView) rowView.findViewById(R.id.textView2);
            textViewRow.setText(rowRec.getTitle());

            TextView textViewRow2 = (TextView) rowView.findViewById(R.id.textView3);
            textViewRow2.setText(rowRec.getBody());

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView3);
            // Picasso loads the image link asynchronously into this row's ImageView.
            Picasso.with(RecommendationsActivity.this).load(rowRec.getImageLink()).into(imageView);
            return rowView;
        }

        @Override
        public Filter getFilter() {
            if(valueFilter==null) {
                valueFilter=new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Example: constraint "na" matches a title "Naruto", since both sides are
                // upper-cased before contains, so matching ignores case.
                if(constraint!=null && constraint.length()>0){
                    ArrayList<Recommendations> filterList = new ArrayList<Recommendations>();
                    // Always scans mallreclist, so widening a query after narrowing it searches
                    // every loaded item, not only the last matches.
                    for(int i=0;i<mallreclist.size();i++){
                        if ((mallreclist.get(i).getTitle().toUpperCase())
                                .contains(constraint.toString().toUpperCase())){
                            // Each match is a new Recommendations built from the original's four
                            // getters rather than the original object.
                            Recommendations rec = new Recommendations(mallreclist.get(i).getTitle(),
                                    mallreclist.get(i).getLink(),
                                    mallreclist.get(i).getImageLink(),
                                    mallreclist.get(i).getBody());
                            filterList.add(rec);
                        }
                    }
                    results.count=filterList.size();
                    results.values=filterList;
                }
                else {
                    // A null or empty query returns every loaded item.
                    results.count=mallreclist.size();
                    // The full list object itself is returned, so clearing the query makes
                    // mreclist point back to the loaded list.
                    results.values=mallreclist;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces mreclist with the result, so getCount and item
                // clicks see only these items.
                mreclist = (ArrayList<Recommendations>) results.values;
                // Makes the ListView re-read its count and rows from the new mreclist.
                notifyDataSetChanged();
            }
        }
    }
}
