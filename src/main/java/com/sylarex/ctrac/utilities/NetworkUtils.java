package com.sylarex.ctrac.utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylarex.ctrac.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request through the app's Volley queue and hands back the reply as a JSON object.
 * Volley calls back on the main thread.
 */
public class NetworkUtils {

    public interface callBackHttpRequest {
        void onSuccess(JSONObject jsonResult);

        void onError(String messageError);
    }

    /**
     * method is a Volley Request.Method value: 0 GET, 1 POST. A reply that is not a JSON object
     * goes to onError.
     */
    public static void httpRequest(String url, int method, final callBackHttpRequest callBack) {
        StringRequest strReq = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(response);
                } catch (JSONException e) {
                    callBack.onError("Invalid response: " + e.getMessage());
                    return;
                }
                callBack.onSuccess(jsonResult);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String messageError;
                if (error.networkResponse != null) {
                    messageError = "Server error: " + error.networkResponse.statusCode;
                } else if (error.getMessage() != null) {
                    messageError = error.getMessage();
                } else {
                    messageError = error.toString();
                }
                callBack.onError(messageError);
            }
        });

        // Same 20-second timeout per attempt as the upload service's requests.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
