/*
 * Sends a map of form fields as a JSON body in an HTTP POST to a caller-given URL through Volley.
 * The outcome goes to formsListener as a success flag only. Unlike the other managers this class
 * has no singleton and no API settings, but its request queue is still static and shared by every
 * instance.
 */
package com.pritetor.ctformshelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Form Helper class
 */

public class CTFormHelper {


    private Context mContext;
    /**
     * Created on the first submission from the application context, then reused by all instances.
     */
    private static RequestQueue requestQueue;
    /**
     * Must be set before a submission finishes, since both callbacks call it directly.
     */
    public CTFormHelperListener formsListener;

    public CTFormHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * Submit a form as JSON
     * @param URL
     * @param formData
     */

    public void submitFormAsJSON(String URL, HashMap formData) {

        // The JSON body is built once, when the method is called, and getBody returns that
        // object's text.
        final JSONObject dataObj = new JSONObject(formData);

        // One queue, on the application context, serves every submission
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Form Response", response);
                        // Result handling
                        formsListener.onFormDidSubmit(true, 0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                formsListener.onFormDidSubmit(false, 0);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Replaces Volley's default form encoding so the body is the JSON text.
                return dataObj.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON body so the server reads it as JSON rather than form data.
                return "application/json";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * CTForms delegate
     */

    public interface CTFormHelperListener {
        void onFormDidSubmit(boolean success, int httpStatusCode);
    }

}
