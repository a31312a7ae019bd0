package com.sylarex.ctrac.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.AppController;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.User;
import com.sylarex.ctrac.utilities.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the user name and password and posts them to the login URL. A successful answer stores
 * the user, the main server URL, the user type and the work time, then opens the main screen,
 * which downloads the day's data.
 */
public class LoginActivity extends AppCompatActivity {

    private static String TAG = LoginActivity.class.getSimpleName();

    private SessionManager sharedPref;
    private SQLiteHandler sqlHandler;

    private EditText edtUsername;
    private EditText edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("C-TRAC Sale App");
        toolbar.setSubtitle("Login");
        setSupportActionBar(toolbar);

        sharedPref = new SessionManager(getApplicationContext());
        sqlHandler = new SQLiteHandler(getApplicationContext());

        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        // The last user name that logged in is filled in again.
        edtUsername.setText(sharedPref.getValue(SessionManager.KEY_USER_LOGIN, ""));

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = edtUsername.getText().toString().trim();
                String password = edtPassword.getText().toString();

                if (username.isEmpty() || password.isEmpty()) {
                    CommonUtils.MessageDialog(LoginActivity.this, "Warning", "Please enter user name and password.");
                    return;
                }

                checkLogin(username, password);
            }
        });
    }

    /**
     * Posts username and password. The answer is {"error":false,"user":{"uid","name","email",
     * "user_type","created_at"},"main_url","worktime":{...}} or {"error":true,"error_msg"}.
     */
    private void checkLogin(final String username, final String password) {
        final ProgressDialog loginProcessDlg = new ProgressDialog(LoginActivity.this);
        loginProcessDlg.setMessage("Logging in...");
        loginProcessDlg.setCancelable(false);
        loginProcessDlg.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loginProcessDlg.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (error) {
                        CommonUtils.MessageDialog(LoginActivity.this, "Error", jObj.getString("error_msg"));
                    } else {
                        JSONObject jUser = jObj.getJSONObject("user");
                        String uid = jUser.getString("uid");
                        String name = jUser.getString("name");
                        String email = jUser.getString("email");

                        sharedPref.setValue(SessionManager.KEY_USER_LOGIN, username);
                        sharedPref.setLogin(true);
                        sharedPref.setUser(new User(uid, name, email));
                        sharedPref.setMainURL(jObj.getString("main_url"));
                        sharedPref.setValue(SessionManager.KEY_USERTYPE, jUser.getString("user_type"));
                        sharedPref.setValue(SessionManager.KEY_WORKTIME, jObj.getJSONObject("worktime").toString());
                        // The next start of the main screen downloads the day's data for this user.
                        sharedPref.clearStoreDate();

                        sqlHandler.addUser(uid, name, email);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.MessageDialog(LoginActivity.this, "Error", "Login : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loginProcessDlg.dismiss();
                Log.e(TAG, "Login Error: " + error.toString());
                CommonUtils.MessageDialog(LoginActivity.this, "Error", "Login Error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
