/*
 * Client for a catalog web service that runs three kinds of HTTP GET through one shared Volley
 * queue: a search that returns a list, a details lookup that returns an HTML string, and an ISBN
 * lookup that returns one result. Callers get the shared instance, call setAPIVersion, set the
 * listener field for the request kind they use, and then call that request method. Each request
 * method checks the API settings, builds its URL, and queues a string request whose callbacks
 * parse the JSON and report to that kind's listener. Search parameters persist in parametersMap
 * between calls, and search results are cached in one list that every search reply refills.
 */
package com.pritetor.ctsearchmanager;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Manager for the library web services API
 */

public class CTCatalogServices {

    /**
     * Used only to reach the application context when the shared queue is first created.
     */
    private Context mContext;
    private String mApiVersion = "";
    private String mLibraryCode = "";
    /**
     * Each of these three listeners is used only by its own request kind and must be set before
     * that kind's reply arrives.
     */
    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    /**
     * One list for the life of the object; search replies clear and refill it, and it is what
     * didReceiveResults gets.
     */
    private List<CTSearchResult> searchResults;
    /**
     * Search parameters only; the details and ISBN requests build their own URLs and ignore it.
     */
    private Map<String, String> parametersMap;

    private static CTCatalogServices catalogServices;
    private static RequestQueue requestQueue;

    /**
     * Singleton Object
     * @return CTCatalogServices
     */

    public static CTCatalogServices  sharedInstance(Context ctx) {
        // Lazy creation with no synchronization; the application context of the first call is kept
        // for all later calls.
        if (catalogServices == null) {
            catalogServices = new CTCatalogServices(ctx.getApplicationContext());
        }
        return catalogServices;
    }

    /**
     * Initialize Catalog Services
     * @param ctx
     */

    public CTCatalogServices(Context ctx) {
        // Public, so separate instances can exist, but they still share the static queue.
        mContext = ctx;
        searchResults = new ArrayList<>();
        parametersMap = new HashMap<>();
    }

    /**
     * Set the API version and library code to use for requests
     * @param apiVersion
     * @param libraryCode
     */

    public void setAPIVersion(String apiVersion, String libraryCode) {
        // Must be called before any request; every request method throws if either value is empty,
        // as both are until this is called.
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    /**
     * Search the catalog with a query
     * @param query
     */

    public void executeWithSearchQuery(String query) {
        // Material and scope from an earlier three-argument search are not sent with this query.
        parametersMap.clear();
        parametersMap.put("query", query);
        performRequest();
    }

    /**
     * Search the catalog with a query, material and scope
     * @param query
     * @param material
     * @param scope
     */

    public void executeWithSearchQuery(String query, String material, String scope) {
        // No clear is needed: this overwrites all three keys either search variant ever stores.
        parametersMap.put("query", query);
        parametersMap.put("material", material);
        parametersMap.put("scope", scope);
        performRequest();
    }

    /**
     * Get locally cached search results
     * @return
     */

    public List<CTSearchResult> getCachedSearchResults() {
        // Returns the live list, which only searches refill.
        return searchResults;
    }

    /**
     * Retrieve the HTML details of a catalog item
     * @param itemId
     */

    public void retrieveItemDetails(String itemId) {
        // Same guard as in the other request methods; empty values throw before anything is
        // queued.
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0){
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();

        // The id is percent-encoded; for example id "12 34" is sent as &id=12%2034.
        String wsUrl = "https://api.catalog-service.example/" + mApiVersion + "/search/details/?code=" + mLibraryCode + "&id=" + Uri.encode(itemId);

        Log.d("WSUrl", wsUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Result handling

                        Log.d("retrieveItemDetails", response);

                        try {

                            JSONObject obj = new JSONObject(response);

                            // The reply must be an object with an "html" string; if it is missing,
                            // the catch reports a failure.
                            catalogServicesItemDetailsListener.didReceiveItemDetails(obj.getString("html"));

                        } catch (Exception e) {

                            Log.e("retrieveItemDetails", e.toString());
                            // Reported with status 200, because this listener only runs after a
                            // successful HTTP reply.
                            catalogServicesItemDetailsListener.didFailWithError(e.toString(), 200);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The server's error body, decoded as UTF-8, goes to the listener with its
                    // status code.
                    if (error.networkResponse.data != null) {
                        String errorMsg = new String(error.networkResponse.data, "UTF-8");
                        catalogServicesItemDetailsListener.didFailWithError(errorMsg, error.networkResponse.statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If reading the error response throws, the listener gets a fixed message with
                    // status 0.
                    catalogServicesItemDetailsListener.didFailWithError("Unknown Error", 0);
                }
            }
        });

        // Each attempt may take up to 30 seconds, with Volley's default retry count and backoff;
        // the other requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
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
     * Private method to perform API search request
     */

    private void performRequest() {
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0){
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();

        // Base search URL; parametersMap entries are appended after the library code.
        String wsUrl = "https://api.catalog-service.example/" + mApiVersion + "/search/?code=" + mLibraryCode;

        // Parameter order follows HashMap iteration, so it can differ from the order the keys were
        // put.
        for(String key : parametersMap.keySet()) {
            wsUrl += "&" + key + "=" + Uri.encode(parametersMap.get(key));
        }

        Log.d("WSUrl", wsUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Result handling

                        Log.d("performRequestSearch", response);

                        try {

                            // Cleared before parsing, so a parse that throws part way leaves only
                            // the results read so far.
                            searchResults.clear();

                            JSONObject obj = new JSONObject(response);

                            // The reply must be an object with a "results" array.
                            JSONArray array = obj.getJSONArray("results");

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject resultObj = array.getJSONObject(i);

                                CTSearchResult result = new CTSearchResult();
                                // Every field is required; one missing key aborts the whole reply
                                // into the failure callback.
                                result.title = resultObj.getString("title");
                                result.recordId = resultObj.getString("recordId");
                                result.author = resultObj.getString("author");
                                result.material = resultObj.getString("material");
                                result.publisher = resultObj.getString("publisher");
                                result.location = resultObj.getString("location");
                                result.callNumber = resultObj.getString("callNumber");
                                result.coverImage = resultObj.getString("coverImage");
                                result.reserveId = resultObj.getString("reserveId");
                                result.link = resultObj.getString("link");
                                result.isbn = resultObj.getString("isbn");
                                result.upc = resultObj.getString("upc");
                                result.edition = resultObj.getString("edition");
                                // Read as JSON booleans, unlike the numeric flags in the events
                                // reply; volumes is not filled for search results.
                                result.isDigital = resultObj.getBoolean("isDigital");
                                result.isRequestable = resultObj.getBoolean("isRequestable");

                                searchResults.add(result);

                            }

                            // Passes the shared cache list itself.
                            catalogServicesSearchListener.didReceiveResults(searchResults);

                        } catch (Exception e) {

                            Log.e("performRequestEvents", e.toString());
                            // Status 200 marks a reply that arrived but could not be parsed.
                            catalogServicesSearchListener.didFailWithError(e.toString(), 200);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse.data != null) {
                        String errorMsg = new String(error.networkResponse.data, "UTF-8");
                        catalogServicesSearchListener.didFailWithError(errorMsg, error.networkResponse.statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    catalogServicesSearchListener.didFailWithError("Unknown Error", 0);
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Search the catalog by specific ISBN
     * @param isbn
     */

    public void lookupISBN(String isbn) {
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0){
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();

        // Dedicated ISBN endpoint; the ISBN is percent-encoded and parametersMap is not used.
        String wsUrl = "https://api.catalog-service.example/" + mApiVersion + "/search/isbn/?code=" + mLibraryCode + "&isbn=" + Uri.encode(isbn);

        Log.d("WSUrl", wsUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Result handling

                        Log.d("performRequestSearch", response);

                        try {

                            JSONObject obj = new JSONObject(response);

                            // A false "result" is a normal "not found" answer and goes to
                            // lookupError with a fixed message, not to didFailWithError.
                            if (!obj.getBoolean("result")) {

                                catalogServicesISBNLookupListener.lookupError("This ISBN could not be found in our catalog.");

                            } else {

                                // Found items come under "item" with the same fields as a search
                                // result plus a required "volumes" array.
                                JSONObject resultObj = obj.getJSONObject("item");

                                CTSearchResult result = new CTSearchResult();
                                result.title = resultObj.getString("title");
                                result.recordId = resultObj.getString("recordId");
                                result.author = resultObj.getString("author");
                                result.material = resultObj.getString("material");
                                result.publisher = resultObj.getString("publisher");
                                result.location = resultObj.getString("location");
                                result.callNumber = resultObj.getString("callNumber");
                                result.coverImage = resultObj.getString("coverImage");
                                result.reserveId = resultObj.getString("reserveId");
                                result.link = resultObj.getString("link");
                                result.isbn = resultObj.getString("isbn");
                                result.upc = resultObj.getString("upc");
                                result.edition = resultObj.getString("edition");
                                // A missing "volumes" key throws and ends in didFailWithError with
                                // status 200.
                                result.volumes = getVolumes(resultObj.getJSONArray("volumes"));
                                result.isDigital = resultObj.getBoolean("isDigital");
                                result.isRequestable = resultObj.getBoolean("isRequestable");

                                // The single result is handed to the listener only and is not
                                // added to the search cache.
                                catalogServicesISBNLookupListener.didReceiveISBNResult(result);

                            }

                        } catch (Exception e) {

                            Log.e("performRequestEvents", e.toString());
                            catalogServicesISBNLookupListener.didFailWithError(e.toString(), 200);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse.data != null) {
                        String errorMsg = new String(error.networkResponse.data, "UTF-8");
                        catalogServicesISBNLookupListener.didFailWithError(errorMsg, error.networkResponse.statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    catalogServicesISBNLookupListener.didFailWithError("Unknown Error", 0);
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Converts a JSON array into a list of its object elements. An element that is not an object
     * makes getJSONObject throw; that element is skipped and the loop goes on, so the list can be
     * shorter than the array. For example [{"a":1}, "x", {"b":2}] yields two objects.
     */
    private List<JSONObject> getVolumes(JSONArray volumes) {

        List<JSONObject> jsonListObjects = new ArrayList<>();

        for (int i = 0; i < volumes.length(); i++) {
            try {
                JSONObject jsonObject = volumes.getJSONObject(i);
                jsonListObjects.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonListObjects;
    }

    /**
     * CTCatalogServicesListener interface
     */

    public interface CTCatalogServicesListener {
        /**
         * statusCode is the server's HTTP status, 200 when a reply could not be parsed, or 0 when
         * the error response could not be read.
         */
        void didFailWithError(String errorMessage, int statusCode);
    }

    /**
     * CTCatalogServicesSearchListener interface
     */

    public interface CTCatalogServicesSearchListener extends CTCatalogServicesListener {
        /**
         * Receives the shared cached list, not a copy.
         */
        void didReceiveResults(List<CTSearchResult> results);
    }

    /**
     * CTCatalogServicesItemDetailsListener interface
     */

    public interface CTCatalogServicesItemDetailsListener extends CTCatalogServicesListener {
        /**
         * Gets the "html" string from the details reply unchanged.
         */
        void didReceiveItemDetails(String html);
    }

    /**
     *  CTCatalogServicesISBNLookupListener interface
     */

    public interface CTCatalogServicesISBNLookupListener extends CTCatalogServicesListener {
        /**
         * Called with a result whose volumes list is filled.
         */
        void didReceiveISBNResult(CTSearchResult searchResult);
        /**
         * Called only when the server answers that the ISBN was not found.
         */
        void lookupError(String message);
    }

}
