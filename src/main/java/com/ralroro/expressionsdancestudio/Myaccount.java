/*
 * Shows either a login form or the signed-in member's profile, and switches between them by
 * changing the visibility of the form, the loading overlay, the app bar, the profile image and the
 * scrolling profile content. onCreate looks up the views, then initdata either re-sends the
 * credentials saved in SessionManager or shows the form; the floating button sends typed
 * credentials through the same path. Both paths set s_user and s_pass before starting
 * UserValidate. Its background step posts them to the login endpoint, and its UI-thread step fills
 * the profile, saves the session and records s_id. The options menu passes the displayed details
 * and s_id to the edit screen.
 */
package com.ralroro.expressionsdancestudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ralroro.expressionsdancestudio.utils.ConnectionDetector;
import com.ralroro.expressionsdancestudio.utils.JSONParser;
import com.ralroro.expressionsdancestudio.utils.SessionManager;
import com.ralroro.expressionsdancestudio.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myaccount extends AppCompatActivity {
    AppBarLayout applayout;
    NestedScrollView nestedlayout;
    private FloatingActionButton fab;
    private EditText user;
    private EditText pass;
    /**
     * UserValidate.doInBackground reads these credentials, so each caller assigns them before
     * execute(). s_id is taken from the student_id of the login response and stays null until a
     * login succeeds.
     */
    String s_user, s_pass, s_id;
    JSONParser jsonParser = new JSONParser();
    final JSONObject json = new JSONObject();
    /**
     * Holds the data array of the latest accepted login response; it is written on the UI thread
     * inside UserValidate.
     */
    JSONArray report;
    AlertDialog.Builder builder;
    TextView t_user, t_member;
    String tag;
    /**
     * Loading overlay shown while a login request is in flight.
     */
    FrameLayout frameLayout;
    TextView t_mc_address, t_mc_phone, t_msg_Message,
            t_mc_age, t_mc_birthdate, t_mc_gender, t_mc_blood;
    ConnectionDetector cd;
    SessionManager sm;
    /**
     * Container of the login form: username, password and floating button.
     */
    RelativeLayout rl;
    private View parent_view;
    ImageView bg_img_view, user_img;
    private ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        applayout = findViewById(R.id.app_bar_layout);
        progress_bar = findViewById(R.id.progress_bar);
        fab = findViewById(R.id.fab);
        parent_view = findViewById(android.R.id.content);
        user_img = findViewById(R.id.user_image);
        user = findViewById(R.id.username);
        pass = findViewById(R.id.password);
        t_user = findViewById(R.id.user);
        t_member = findViewById(R.id.member);
        frameLayout = findViewById(R.id.id_loading_animation);
        t_mc_address = findViewById(R.id.mc_address);
        t_mc_phone = findViewById(R.id.mc_phone);
        t_msg_Message = findViewById(R.id.msg_Message);
        t_mc_age = findViewById(R.id.mc_age);
        t_mc_birthdate = findViewById(R.id.mc_birthdate);
        t_mc_gender = findViewById(R.id.mc_gender);
        t_mc_blood = findViewById(R.id.mc_blood);
        bg_img_view = findViewById(R.id.imageView2);
        rl = findViewById(R.id.loginpage);
        nestedlayout = findViewById(R.id.nested_content);
        builder = new AlertDialog.Builder(Myaccount.this);
        tag = "login";
        sm = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);
        initToolbar();
        initComponent();
        // initdata runs after the views are found because it toggles them and may start the login
        // request right away.
        initdata();

        // A tap validates the typed fields and starts the login request only if both are non-empty
        // and a connection exists.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchUserValid();
            }
        });

    }

    private void initdata() {

        // A saved session means credentials are stored, so they are sent to the server again to
        // refresh the profile. Until the reply arrives, only the loading overlay is visible.
        if (sm.isLoggedIn()) {
            frameLayout.setVisibility(View.VISIBLE);
            nestedlayout.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            user_img.setVisibility(View.GONE);
            applayout.setVisibility(View.GONE);
            HashMap<String, String> user = sm.getUserDetails();
            s_user = user.get("name");
            s_pass = user.get("pass");

            // Empty saved values are rejected here with a toast, and no request is made.
            if ((s_user.equals("")) || (s_pass.equals(""))) {
                Toast.makeText(getApplicationContext(), "Invalid Authentication Details...", Toast.LENGTH_SHORT).show();
            } else {
                if (cd.isConnectingToInternet()) {
                    new UserValidate().execute();
                } else {
                    // Offline: remove the overlay and show the login form so the user can retry.
                    frameLayout.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            // No session: show only the login form.
            rl.setVisibility(View.VISIBLE);
            applayout.setVisibility(View.GONE);
            nestedlayout.setVisibility(View.GONE);


        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.edit_profile, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Up navigation closes the screen; any other menu item opens the editor.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            user_img.buildDrawingCache();
            // The editor receives the text currently shown in the profile views plus s_id, so it
            // reflects the last accepted login. This screen then finishes.
            Intent i = new Intent(this, EditMyAccoutActivity.class);
            i.putExtra("name", t_user.getText().toString());
            i.putExtra("address", t_mc_address.getText().toString());
            i.putExtra("mobile", t_mc_phone.getText().toString());
            i.putExtra("age", t_mc_age.getText().toString());
            i.putExtra("birthdate", t_mc_birthdate.getText().toString());
            i.putExtra("s_id", s_id);

            startActivity(i);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    private void initComponent() {
        final CircularImageView image = findViewById(R.id.user_image);
        final CollapsingToolbarLayout collapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Shrink the profile image as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // minHeight is twice the collapsing toolbar's minimum height, so the image shrinks
                // to zero over that scroll distance. For example, a minimum height of 56 gives
                // minHeight 112: offset 0 gives scale 1, offset -56 gives 0.5 and offset -112
                // gives 0.
                int minHeight = ViewCompat.getMinimumHeight(collapsing_toolbar) * 2;
                float scale = (float) (minHeight + verticalOffset) / minHeight;
                // Offsets past minHeight would give a negative scale, which mirrors the image, so
                // the scale is clamped to 0.
                image.setScaleX(scale >= 0 ? scale : 0);
                image.setScaleY(scale >= 0 ? scale : 0);

            }
        });
    }

    private void searchUserValid() {
        // The progress bar visually replaces the button while validating; every early exit below
        // restores both.
        progress_bar.setVisibility(View.VISIBLE);
        fab.setAlpha(0f);
        // Typed values are trimmed, so input made only of spaces counts as empty.
        s_user = user.getText().toString().trim();
        s_pass = pass.getText().toString().trim();

        if ((s_user.equals("")) || (s_pass.equals(""))) {
            progress_bar.setVisibility(View.GONE);
            fab.setAlpha(1f);
            Toast.makeText(getApplicationContext(), "Invalid Authentication Details...", Toast.LENGTH_SHORT).show();
        } else {
            if (cd.isConnectingToInternet()) {
                new UserValidate().execute();
            } else {
                progress_bar.setVisibility(View.GONE);
                fab.setAlpha(1f);
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                builder.setMessage("No Internet Connection").setTitle("EDS");
                // The offline dialog cannot be dismissed by tapping outside it. Exit closes the
                // activity, and Continue re-runs initdata, which retries the saved session or
                // shows the login form again.
                builder.setMessage("No Internet Connection\nDo you want to close this application ?")
                        .setCancelable(false)
                        .setPositiveButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        Toast.makeText(getApplicationContext(), "you choose yes action for alertbox",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton("Continue",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        initdata();

                                    }
                                });
                AlertDialog alert = builder.create();
                alert.setTitle("EDS");
                alert.show();
            }

        }
    }


    /**
     * Performs the login: the network request runs on a background thread, then the view updates
     * are posted to the UI thread. The result is the server's error code, or null when no usable
     * response was obtained.
     */
    class UserValidate extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The overlay is shown before the request starts; either the UI-thread step or
            // onPostExecute hides it again.
            frameLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        protected Integer doInBackground(Void... arg0) {

                try {
                       // The request body is a JSON object holding the username and password from
                       // the fields.
                       JSONObject params = new JSONObject();
                    params.put("username", s_user);
                    params.put("password", s_pass);

                    final JSONObject json = jsonParser.makeHttpRequest(Utils.domain + "login", "POST", params);
                    // A null response becomes a null result, which onPostExecute reports as a
                    // server error.
                    if (json == null) {
                        return null;
                    }

                    // Views may only be changed on the UI thread, so response handling is posted
                    // there; this runnable runs independently of onPostExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // An error value of 0 means the login was accepted; any other
                                // value is treated as rejected credentials.
                                if (json.getInt("error") == 0) {
                                    report = json.getJSONArray("data");
                                    // Each entry writes the same views and session, so with
                                    // several entries the last one is what stays displayed and
                                    // saved.
                                    for (int i = 0; i < report.length(); i++) {
                                        JSONObject c = report.getJSONObject(i);
                                        t_user.setText(c.getString("student_name"));
                                        t_member.setText(c.getString("member_id"));
                                        t_mc_phone.setText(c.getString("mobile"));
                                        t_mc_age.setText(c.getString("age"));
                                        t_mc_address.setText(c.getString("address"));
                                        t_mc_birthdate.setText(c.getString("dob"));
                                        t_mc_blood.setText(c.getString("blood"));
                                        t_mc_gender.setText(c.getString("gender"));
                                        s_id = c.getString("student_id");
                                        // Both image paths are relative to Utils.media; the
                                        // placeholders show until Glide finishes loading.
                                        Glide.with(Myaccount.this)
                                                .load(Utils.media + c.getString("image"))
                                                .placeholder(getResources().getDrawable(R.drawable.no_thumbnail))
                                                .into(bg_img_view);

                                        Glide.with(Myaccount.this)
                                                .load(Utils.media + c.getString("thumb"))
                                                .placeholder(getResources().getDrawable(R.drawable.user1))
                                                .into(user_img);

                                        // Saving the session here makes the next onCreate
                                        // re-validate automatically with these credentials.
                                        sm.loggedIn(s_user, s_pass, s_id);
                                        frameLayout.setVisibility(View.GONE);
                                        rl.setVisibility(View.GONE);
                                        nestedlayout.setVisibility(View.VISIBLE);
                                        applayout.setVisibility(View.VISIBLE);
                                        user_img.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    progress_bar.setVisibility(View.GONE);
                                    fab.setAlpha(1f);
                                    rl.setVisibility(View.VISIBLE);
                                    nestedlayout.setVisibility(View.GONE);
                                    applayout.setVisibility(View.GONE);
                                    user_img.setVisibility(View.GONE);
                                    frameLayout.setVisibility(View.GONE);
                                    // A rejected login clears the stored session, so the next
                                    // launch starts at the login form.
                                    sm.logoutUser();

                                    Toast.makeText(getApplicationContext(), "Invalid Person", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The error code is read again on the background thread so it can become the
                    // task's result.
                    Log.d("error", String.valueOf(json.getInt("error")));

                    return json.getInt("error");
                } catch(JSONException e){
                    e.printStackTrace();
                } catch(NullPointerException e){
                    e.printStackTrace();
                }
                return null;
        }

        @Override
        protected void onPostExecute(Integer success) {
            // Only the null case is handled here; accepted and rejected logins are already handled
            // by the runnable posted in doInBackground.
            if (success == null) {
                progress_bar.setVisibility(View.GONE);
                fab.setAlpha(1f);
                rl.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        }
    }

}
