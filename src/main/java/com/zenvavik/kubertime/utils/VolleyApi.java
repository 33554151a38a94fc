/*
 * Sends one form-encoded POST per instance through a shared Volley queue and reports the outcome
 * to a VolleyResultListner. The constructor prepares the key header, adds app and session fields
 * to the caller's parameters and may rewrite the host. getResponse must then be called to build
 * and queue the request, and the reply arrives later on Volley's callbacks. A JSON object reply
 * goes to Success, bare status codes trigger SessionManager.logoutUser, and other replies and
 * transport failures go to Error with a readable message.
 */
package com.zenvavik.kubertime.utils;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvavik.kubertime.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class VolleyApi {
    String url;
    HashMap params;
    Context context;
    VolleyResultListner volleyResult;
    SessionManager sessionManager;
    // one queue for the whole app, so its dispatcher threads are started once
    static RequestQueue requestQueue;

    static {
        // Loads the native library that backs getMyApiKey, at class initialisation and so before
        // any constructor can call it.
        System.loadLibrary("keys");
    }

    String my_api_key = "";
    public native String getMyApiKey();

    public VolleyApi(Context context, String url, HashMap params, VolleyResultListner volleyResult){
        // The native method returns Base64 text; the decoded string is what getHeaders sends as
        // x-api-key.
        my_api_key = new String(Base64.decode(getMyApiKey(),Base64.DEFAULT));
        sessionManager = new SessionManager(context);
        // These puts change the caller's own map, not a copy; with nobody logged in, userid is
        // "-1" and device is empty.
        params.put("appid","com.zenvavik.kubertime");
        params.put("userid", sessionManager.getUserDetails().get("id"));
        params.put("device", sessionManager.getUserDetails().get("device_id"));
        this.context = context;
        // kubertime.server (a base URL such as http://127.0.0.1:8080/) replaces each request's scheme and host
        String server = System.getProperty("kubertime.server");
        // The pattern matches the scheme, the host and the slash after it, so the path is kept and
        // appended to the server value; a URL with no slash after the host is left unchanged.
        this.url = server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
        this.params = params;
        this.volleyResult = volleyResult;
    }

    public void getResponse(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is neither a JSON object nor one of the listed codes
                            // ends up as the generic Error, and so does an exception thrown while
                            // parsing it or in Success.
                            Object json = new JSONTokener(response).nextValue();
                            // a JSON object is a normal reply; bare status codes end the session
                            if (json instanceof JSONObject) {

                                volleyResult.Success(response);

                            } else if (response.equals("100")) {

                                // For these codes neither callback of the caller's listener runs;
                                // logoutUser starts its own logout request instead.
                                sessionManager.logoutUser();

                            } else if (response.equals("200")) {

                                sessionManager.logoutUser();

                            } else if (response.equals("300")) {

                                sessionManager.logoutUser();

                            } else if (response.equals("400")) {

                                sessionManager.logoutUser();

                            } else if (response.equals("500")) {

                                sessionManager.logoutUser();

                            }  else if (response.equals("600")) {

                                sessionManager.logoutUser();

                            } else {
                                // Any other non-object value, such as a JSON array or a number not
                                // in the list, lands here.
                                volleyResult.Error("Something went wrong.");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            volleyResult.Error("Something went wrong.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In Volley NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested first or its own message would never be chosen.
                        if (error instanceof NoConnectionError) {
                            volleyResult.Error(context.getString(R.string.no_connection_error));
                        } else if (error instanceof NetworkError) {
                            volleyResult.Error(context.getString(R.string.network_error));
                        } else if (error instanceof TimeoutError) {
                            volleyResult.Error(context.getString(R.string.time_out_error));
                        } else if (error instanceof ServerError) {
                            volleyResult.Error(context.getString(R.string.server_error));
                        } else if (error instanceof AuthFailureError) {
                            volleyResult.Error(context.getString(R.string.auth_failure_error));
                        } else if (error instanceof ParseError) {
                            // A VolleyError of any other type matches no branch, and then no
                            // callback runs.
                            volleyResult.Error(context.getString(R.string.parse_error));
                        }
                    }
                }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-api-key", my_api_key);
                // The header names the same form encoding Volley uses for the map returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return headers;
            }

            @Override
            protected Map getParams() {
                // Volley form-encodes this map as the POST body, including the fields added in the
                // constructor.
                return params;
            }
        };

        if (requestQueue == null) {
            // Built from the application context so that the static queue does not keep an
            // Activity alive.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // A maximum retry count of -1 means a failed attempt is never resent, so each POST is sent
        // once.
        RetryPolicy policy = new DefaultRetryPolicy(0, -1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
