/*
 * Fetches event listings from a web service with HTTP GET through Volley and hands the parsed
 * events to a listener. Callers get the shared instance, call setAPIVersion, set eventsListener,
 * then call one of the execute methods. Each execute method fills parametersMap and calls
 * performRequest, which builds the URL, queues a string request and parses the JSON reply into
 * CTEvent objects. The event list and the parameter map are reused across requests, and every
 * instance shares one static request queue.
 */
package com.pritetor.cteventsmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events Manager for the library web services API
 */

public class CTEventManager {

    /**
     * Used only to reach the application context when the shared queue is first created.
     */
    private Context mContext;
    private String mApiVersion = "";
    private String mLibraryCode = "";
    /**
     * Must be set before any reply arrives, because every success and error path calls it
     * directly.
     */
    public CTEventsListener eventsListener;
    /**
     * One list object for the life of the manager; each reply clears and refills it, and that same
     * object goes to the listener and to getCachedEvents.
     */
    private List<CTEvent> libraryEvents;
    /**
     * Extra query-string parameters; they persist between calls, so each execute method decides
     * what is kept.
     */
    private Map<String, String> parametersMap;

    /**
     * Holder for the instance returned by sharedInstance.
     */
    private static CTEventManager eventManager;
    /**
     * Static, so even instances built with the public constructor share one queue.
     */
    private static RequestQueue requestQueue;

    /**
     * Singleton Object
     * @return CTEventManager
     */

    public static CTEventManager sharedInstance(Context ctx) {
        // Lazy creation with no synchronization; the application context of the first caller is
        // kept for every later call.
        if (eventManager == null) {
            eventManager = new CTEventManager(ctx.getApplicationContext());
        }
        return eventManager;
    }

    public CTEventManager(Context ctx) {
        mContext = ctx;
        libraryEvents = new ArrayList<>();
        parametersMap = new HashMap<>();
    }

    /**
     * Set the API version and library code to use for requests
     * @param apiVersion
     * @param libraryCode
     */

    public void setAPIVersion(String apiVersion, String libraryCode) {
        // Must be called before any request; performRequest throws if either value is empty.
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    /**
     * Execute the events request with a query
     * @param query
     */

    public void executeWithQuery(String query) {
        // A library set by an earlier call is not sent with a plain query.
        parametersMap.clear();
        parametersMap.put("query", query);
        performRequest();
    }

    /**
     * Get events with a query and specific library account
     * @param query
     * @param library
     */

    public void executeWithQueryAndLibrary(String query, String library) {
        // No clear is needed here: only "query" and "library" are ever stored, and both are
        // overwritten.
        parametersMap.put("query", query);
        parametersMap.put("library", library);
        performRequest();
    }

    /**
     * Get locally cached events
     * @return
     */

    public List<CTEvent> getCachedEvents() {
        // The live list, not a copy; a later reply clears it before parsing, so after a failed
        // parse it may be empty or partly filled.
        return libraryEvents;
    }

    /**
     * One queue, on the application context, serves every request
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Private method to perform API request
     */

    private void performRequest() {
        // Throws IllegalArgumentException on empty values, which they are until setAPIVersion is
        // called.
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0){
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();

        // Version and code go in unencoded; for example "v1" and "ABC" with query "a b" give
        // .../v1/events/?code=ABC&query=a%20b.
        String wsUrl = "https://api.catalog-service.example/" + mApiVersion + "/events/?code=" + mLibraryCode;

        // Parameter order follows HashMap iteration, not the order the keys were put.
        for(String key : parametersMap.keySet()) {
            wsUrl += "&" + key + "=" + Uri.encode(parametersMap.get(key));
        }

        Log.d("WSUrl", wsUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Result handling

                        Log.d("performRequestEvents", response);

                        try {

                            // Cleared before parsing, so a parse that throws part way leaves only
                            // the events read so far.
                            libraryEvents.clear();

                            JSONObject obj = new JSONObject(response);

                            // The reply must be an object with a "results" array; anything else
                            // falls into the catch below.
                            JSONArray array = obj.getJSONArray("results");

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject eventObj = array.getJSONObject(i);

                                CTEvent event = new CTEvent();
                                // Every field is required; one missing key throws and turns the
                                // whole reply into a failure callback.
                                event.title = eventObj.getString("title");
                                event.date = eventObj.getString("date");
                                event.time = eventObj.getString("time");
                                event.location = eventObj.getString("location");
                                event.library = eventObj.getString("library");
                                event.summary = eventObj.getString("summary");
                                event.link = eventObj.getString("link");
                                // Sent as a number: 1 means true and any other value means false;
                                // isFeatured below works the same way.
                                event.allowsSignup = eventObj.getInt("allowsSignup") == 1;
                                event.recordId = eventObj.getString("recordId");
                                event.length = eventObj.getString("length");
                                event.type = eventObj.getString("type");
                                event.agegroup = eventObj.getString("agegroup");
                                event.presenter = eventObj.getString("presenter");
                                event.contactPhone = eventObj.getString("contactPhone");
                                event.contactEmail = eventObj.getString("contactEmail");
                                event.contactName = eventObj.getString("contactName");
                                event.imageURL = eventObj.getString("imageURL");
                                event.iCalStart = eventObj.getString("iCalStart");
                                event.iCalEnd = eventObj.getString("iCalEnd");
                                event.isFeatured = eventObj.getInt("isFeatured") == 1;

                                libraryEvents.add(event);

                            }

                            eventsListener.didReceiveEvents(libraryEvents);

                        } catch (Exception e) {

                            Log.e("performRequestEvents", e.toString());
                            // Parse failures are reported with status 200, because this listener
                            // only runs once the HTTP call has succeeded.
                            eventsListener.didFailWithError(e.toString(), 200);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error body is decoded as UTF-8 and passed on with the server's own
                    // status code.
                    if (error.networkResponse.data != null) {
                        String errorMsg = new String(error.networkResponse.data, "UTF-8");
                        eventsListener.didFailWithError(errorMsg, error.networkResponse.statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If reading the error response throws, the listener gets a fixed message with
                    // status 0.
                    eventsListener.didFailWithError("Unknown Error", 0);
                }
            }
        });

        // Each attempt may take up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * CTEventsListener interface
     */

    public interface CTEventsListener {
        /**
         * Receives the shared cached list, not a snapshot.
         */
        void didReceiveEvents(List<CTEvent> events);
        /**
         * statusCode is the HTTP status, 200 for a reply that could not be parsed, or 0 when the
         * error could not be read.
         */
        void didFailWithError(String errorMessage, int statusCode);
    }

}
