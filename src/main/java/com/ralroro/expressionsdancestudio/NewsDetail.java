/*
 * Displays the details of one news item whose id arrives in the newsid intent extra. onCreate sets
 * up the toolbar and views, then load checks connectivity and starts Loadnewsdata. Loadnewsdata
 * posts to the get_news_details endpoint with the id in the path. On the UI thread it then fills
 * the title, date, description and image and stores the share link. The share button sends
 * whatever link holds at tap time as plain text, so before a response arrives it sends the literal
 * text null.
 */
package com.ralroro.expressionsdancestudio;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralroro.expressionsdancestudio.utils.ConnectionDetector;
import com.ralroro.expressionsdancestudio.utils.JSONParser;
import com.ralroro.expressionsdancestudio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail extends AppCompatActivity {
    TextView t_title, t_textdate, t_desc;
    ImageView imagenews;
    /**
     * Being static, these values are shared by every instance of this class; each onCreate
     * overwrites newsid before loading.
     */
    static String newsid, newstitle, newsdate;
    /**
     * This is the share text until a response supplies the real link.
     */
    String link = "null";
    ConnectionDetector cd = new ConnectionDetector(this);
    JSONParser jsonParser = new JSONParser();
    final JSONObject json = new JSONObject();
    JSONArray report;
    ArrayList<HashMap<String, String>> arrayList;
    Toolbar toolbar;
    private FloatingActionButton sharebtn;
    NestedScrollView ns;
    FrameLayout fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        sharebtn = findViewById(R.id.sharebtnid);
        ns = findViewById(R.id.parent_scroll);
        fm = findViewById(R.id.id_loading_animation);


        toolbar = findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        t_title = findViewById(R.id.text_newstitle);
        t_textdate = findViewById(R.id.text_date);
        t_desc = findViewById(R.id.text_content);
        imagenews = findViewById(R.id.image_news);
        Intent intt = getIntent();
        // The launching intent must carry extras with a newsid entry; if getExtras() returns null,
        // this line throws.
        newsid = (String) intt.getExtras().get("newsid");
        load();

        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends with ACTION_SEND and no chooser, so the system picks the receiving app or
                // asks the user.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Up closes the screen; any other menu item opens a fixed web address in a viewing app.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        else {
            Intent intt = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
            startActivity(intt);
        }

        return super.onOptionsItemSelected(item);
    }

    public void load() {

        // Offline, only a toast is shown and no request starts.
        if (cd.isConnectingToInternet()) {
            new Loadnewsdata().execute();
        } else {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    class Loadnewsdata extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList = new ArrayList<HashMap<String, String>>();
        }

        protected String doInBackground(String... args) {
            // The body is an empty JSON object; the id travels in the URL path.
            JSONObject params = new JSONObject();
            try {

                final JSONObject json = jsonParser.makeHttpRequest(Utils.domain + "get_news_details/" + newsid, "POST", params);
                // If the request returned null, json.toString() throws a NullPointerException,
                // which the outer catch turns into an error toast on the UI thread.
                Log.d("responce", json.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // An error value of 0 means success; any other value hides the overlay
                            // and shows a generic failure toast.
                            if (json.getInt("error") == 0) {
                                report = json.getJSONArray("data");
                                // Each entry overwrites the same views and link, so the last entry
                                // is what is shown and shared.
                                for (int i = 0; i < report.length(); i++) {
                                    JSONObject c = report.getJSONObject(i);
                                    t_title.setText(c.getString("title"));
                                    t_textdate.setText(c.getString("datetime"));
                                    t_desc.setText(c.getString("description"));
                                    link = c.getString("link");
                                    // The image value is loaded as given. A loading placeholder
                                    // shows meanwhile and an error drawable on failure, with full
                                    // disk caching and immediate priority.
                                    Glide.with(NewsDetail.this)
                                            .load(c.getString("image"))
                                            .placeholder(getResources().getDrawable(R.drawable.loading_thumbnail))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .priority(Priority.IMMEDIATE)
                                            .error(getResources().getDrawable(R.drawable.no_thumbnail))
                                            .skipMemoryCache(false)
                                            .into(imagenews);
                                }
                                fm.setVisibility(View.GONE);

                            }
                            else {
                                fm.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Ooops Went Wrong", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A missing field stops the update partway, but the overlay is still
                            // hidden and a toast is shown.
                            e.printStackTrace();
                            fm.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Ooops Went Wrong", Toast.LENGTH_LONG).show();
                        }



                    }
                });

                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fm.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Ooops Went Wrong", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;


        }

        @Override
        protected void onPostExecute(String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });

        }
    }


}
