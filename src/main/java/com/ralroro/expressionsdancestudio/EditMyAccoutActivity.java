/*
 * Lets a member edit their profile. The form fields start from the extras of the launching intent,
 * and Save posts them as JSON to the update_profile endpoint on a background task. A reply whose
 * error field is 0 opens Myaccount and finishes this screen; any other outcome keeps the form and
 * shows a toast. The student id passes through unchanged from the intent to the request.
 */
package com.ralroro.expressionsdancestudio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroro.expressionsdancestudio.utils.ConnectionDetector;
import com.ralroro.expressionsdancestudio.utils.JSONParser;
import com.ralroro.expressionsdancestudio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyAccoutActivity extends AppCompatActivity {
    EditText e_name, e_address, e_mobile, e_age, e_birthdate;
    /**
     * Id from the "s_id" extra. It is never shown on screen and is sent back as student_id to name
     * whose profile changes.
     */
    String s_id;
    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_accout);
        e_name = findViewById(R.id.edit_name);
        e_address = findViewById(R.id.edit_address);
        e_mobile = findViewById(R.id.edit_mobile);
        e_age = findViewById(R.id.edit_age);
        e_birthdate = findViewById(R.id.edit_birthdate);
        Button save = findViewById(R.id.save);
        cd = new ConnectionDetector(this);

        Intent intt = getIntent();
        e_name.setText(intt.getStringExtra("name"));
        e_address.setText(intt.getStringExtra("address"));
        e_mobile.setText(intt.getStringExtra("mobile"));
        e_age.setText(intt.getStringExtra("age"));
        e_birthdate.setText(intt.getStringExtra("birthdate"));
        s_id = intt.getStringExtra("s_id");

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active network no request starts. A failure after the request starts
                // still shows the task's own failure toast.
                if (cd.isConnectingToInternet()) {
                    new UpdateProfile().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Results come back through runOnUiThread rather than onPostExecute, so doInBackground just
     * returns null.
     */
    class UpdateProfile extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... args) {
            JSONObject params = new JSONObject();
            try {
                params.put("student_id", s_id);
                params.put("student_name", e_name.getText().toString().trim());
                params.put("address", e_address.getText().toString().trim());
                params.put("mobile", e_mobile.getText().toString().trim());
                params.put("age", e_age.getText().toString().trim());
                params.put("dob", e_birthdate.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Blocks this background thread until the server answers. json is null after any
            // network, HTTP or parse failure.
            final JSONObject json = jsonParser.makeHttpRequest(Utils.domain + "update_profile", "POST", params);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // optInt defaults to 1, so a reply with no error key counts as a failure,
                    // while {"error":0} succeeds.
                    if (json != null && json.optInt("error", 1) == 0) {
                        startActivity(new Intent(EditMyAccoutActivity.this, Myaccount.class));
                        // Finishing drops the form from the back stack, so Back from the refreshed
                        // profile skips it.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Ooops Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return null;
        }
    }
}
