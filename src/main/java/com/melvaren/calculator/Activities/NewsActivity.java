/*
 * Keeps a news list in Hawk and adds to it from Firebase Realtime Database, at most one item per
 * opening. onCreate loads or seeds the stored list, builds the adapter on that same list object,
 * and then calls getFBData. getFBData reads a remote counter and compares it with the stored
 * count. Only when the remote count is higher does fetchNews chain two more reads and put the
 * resulting item at the top. newsList is shared by the adapter, the Hawk copy rewritten after each
 * change, and the public deleteNews and expandNews, which take adapter positions. The loader
 * overlay is shown when a fetch starts and hidden when it ends, on error and in onStop.
 */
package com.melvaren.calculator.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvaren.calculator.Adapters.NewsAdapter;
import com.melvaren.calculator.Common;
import com.melvaren.calculator.Model.NewsData;
import com.melvaren.calculator.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/**
 * Shows the news stored with Hawk under Common.NEWS_LIST, newest first, the way TipActivity shows
 * tips. On opening it fetches the latest news (header "d", content "e") when the count at "c" is
 * higher than the stored Common.NEWS_COUNT.
 */
public class NewsActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvNews;
    TextView noData;
    RelativeLayout newsLoader;
    ProgressBar progressBar;
    FirebaseDatabase database;
    /**
     * Replaced by the stored list in onCreate when one exists; the adapter keeps whichever object
     * is here when it is built, so reassigning the field afterwards would leave the adapter on the
     * old list.
     */
    ArrayList<NewsData> newsList = new ArrayList<>();
    NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        toolbar = findViewById(R.id.newsToolbar);
        toolbar.setTitle(getString(R.string.news_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        noData = findViewById(R.id.tvNoNewsData);
        rvNews = findViewById(R.id.newsRecycler);
        newsLoader = findViewById(R.id.newsLoader);
        progressBar = findViewById(R.id.progressBar);
        rvNews.setLayoutManager(new LinearLayoutManager(this));

        // As in TipActivity: the stored list replaces the field before the adapter is built.
        if (Hawk.contains(Common.NEWS_LIST)) {
            // The stored list becomes the object that the adapter and every later Hawk write use.
            newsList = Hawk.get(Common.NEWS_LIST);
        } else {
            // First opening: the empty list is stored so the key exists from then on.
            Hawk.put(Common.NEWS_LIST, newsList);
        }
        // The adapter shares newsList itself, so adding or removing items here only needs a notify
        // call.
        adapter = new NewsAdapter(newsList, this);
        rvNews.setAdapter(adapter);
        // Sets the empty-state visibility from the stored list before any network reply arrives.
        checkListSize();

        // Runs on every opening; the remote counter decides whether anything is fetched.
        getFBData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after NewsAdapter's confirm dialog.
     */
    public void deleteNews(int position) {
        // The list is changed, then persisted, then the adapter is notified, so Hawk always holds
        // what the screen shows.
        newsList.remove(position);
        Hawk.put(Common.NEWS_LIST, newsList);
        adapter.notifyItemRemoved(position);
        // Removing the last item switches the screen to the empty-state text.
        checkListSize();
    }

    /**
     * Shows the tapped item's header and content in a dialog.
     */
    public void expandNews(int position) {
        // position must be a valid index into newsList; an out-of-range value throws.
        NewsData news = newsList.get(position);
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(news.getHeader())
                .setMessage(news.getContent())
                .setPositiveButton(R.string.labelNewsClose, null)
                .create()
                .show();
    }

    private void checkListSize() {
        // Exactly one of the list and the empty-state text is visible.
        if (newsList.size() > 0) {
            rvNews.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            rvNews.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the news count at "c" and, only when it is higher than the stored count, the header
     * at "d" and the content at "e", which become one new item on top.
     */
    private void getFBData() {
        newsLoader.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        database = FirebaseDatabase.getInstance();
        database.getReference("c")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The remote count is kept in Common because fetchNews later copies it
                        // into the stored count.
                        Common.newNewsCount = snapshot.getValue(Integer.class);
                        Common.oldNewsCount = Hawk.get(Common.NEWS_COUNT);
                        // Example: stored 2 and remote 3 fetches, while stored 3 and remote 3 only
                        // shows the toast. Stored 2 and remote 5 still adds just one item, the
                        // current d/e pair, and the stored count then becomes 5.
                        if (Common.oldNewsCount < Common.newNewsCount) {
                            fetchNews();
                        } else {
                            hideLoader();
                            Toast.makeText(NewsActivity.this, "You have already updated", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        showError();
                    }
                });
    }

    private void fetchNews() {
        // The content read starts only inside the header callback, so both values for the single
        // item are available together in the inner callback.
        database.getReference("d")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot header) {
                        database.getReference("e")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot content) {
                                        try {
                                            // Index 0 puts the newest item first.
                                            newsList.add(0, new NewsData(header.getValue(String.class), content.getValue(String.class)));
                                            Hawk.put(Common.NEWS_LIST, newsList);
                                            // The count moves on only once the item is stored.
                                            Common.oldNewsCount = Common.newNewsCount;
                                            Hawk.put(Common.NEWS_COUNT, Common.oldNewsCount);
                                            checkListSize();
                                            // A full refresh is used because the insert is at the
                                            // top and the list may have just become visible.
                                            adapter.notifyDataSetChanged();
                                            hideLoader();
                                        } catch (Exception e) {
                                            // Any exception in the steps above is reported to
                                            // Crashlytics and ends in the error toast.
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            showError();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        showError();
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        showError();
                    }
                });
    }

    private void hideLoader() {
        newsLoader.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The error path also hides the loader, so the spinner does not stay up after a failed read.
     */
    private void showError() {
        hideLoader();
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listeners added in getFBData are not removed here, so a reply that arrives later
        // still runs its callback.
        hideLoader();
    }
}
