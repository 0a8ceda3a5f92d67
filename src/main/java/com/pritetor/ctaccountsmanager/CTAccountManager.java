/*
 * Keeps a list of library patron accounts, stored as JSON in the default SharedPreferences, and
 * sends form-encoded POST requests to a fixed web service for authentication, item requests,
 * holds, checkouts, bills, reading history and item actions. The constructor loads the account
 * list once, and updateStoredAccounts rewrites it in full after each add or removal. Each network
 * method first requires setAPIVersion to have supplied a non-empty API version and library code.
 * It then builds its URL from the version, queues a Volley StringRequest on one static queue, and
 * answers asynchronously through the listener field that belongs to that call. Replies are parsed
 * with org.json into patron and item objects, and Volley transport errors go to didFailWithError.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come from sharedInstance or from the public constructor. A directly built instance
 * loads its own copy of the stored list but shares the static request queue. setAPIVersion must be
 * called on whichever instance sends requests, because its version and library code start empty.
 */
@SuppressWarnings("WeakerAccess")
public class CTAccountManager {

    /**
     * Set by the first sharedInstance call and kept for the life of the process.
     */
    private static CTAccountManager accountManager;
    /**
     * Static, so every instance, including those built with the public constructor, queues onto
     * the same Volley queue; getRequestQueue creates it on first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Preference key under which the Gson JSON array of all saved accounts is stored.
     */
    private static final String PREF_ACCOUNTS = "PATRONACCOUNTS";
    /**
     * In-memory list mirrored to preferences by updateStoredAccounts; getAllStoredAccounts hands
     * out this same list object.
     */
    private List<CTPatronAccount> patronAccounts;
    private Context mContext;
    /**
     * Empty until setAPIVersion is called. It becomes the path segment after the base URL, and
     * every request method throws IllegalArgumentException while it or the library code is empty.
     */
    private String mApiVersion = "";
    /**
     * Sent as the code form field of every request.
     */
    private String mLibraryCode = "";

    /**
     * Receives validateCredentials outcomes; it must be non-null by the time a response is
     * delivered, since the callbacks call it directly.
     */
    public CTAccountValidationListener validationListener;
    /**
     * Receives requestItem results and errors; the same non-null requirement applies when the
     * reply arrives.
     */
    public CTAccountRequestListener itemRequestListener;
    /**
     * Shared by getHolds, getCheckouts, getBills, getReadingHistory and manageItems, so one
     * listener receives the replies of all five.
     */
    public CTAccountItemsListener accountItemsListener;

    /**
     * For the four list fetches, the matching didReceive method fires both for a parsed reply and
     * for a parse failure. A failure therefore arrives as an empty or partial list, not through
     * didFailWithError.
     */
    public interface CTAccountItemsListener extends CTAccountListener {
        void didReceiveHolds(List<CTHoldItem> holdItems, CTPatronAccount patron);
        void didReceiveCheckouts(List<CTCheckoutItem> checkoutItems, CTPatronAccount patron);
        void didReceiveBills(List<CTBillItem> billItems, CTPatronAccount patron);
        void didReceiveReadingHistory(List<CTCheckoutItem> ctCheckoutItems, CTPatronAccount patron);
        /**
         * Called by manageItems with the server's result flag and message, plus the requested
         * action, so one listener can tell the replies to different actions apart.
         */
        void itemActionSuccessful(boolean result, String message, AccountItemAction action);
    }

    /**
     * validateCredentials calls validationFailed both for a false result flag and for any missing
     * or mistyped patron field. It calls onAccountValidated with a fresh account that has not been
     * stored.
     */
    public interface CTAccountValidationListener extends CTAccountListener {
        void onAccountValidated(CTPatronAccount account);
        void onAccountInvalidated(CTPatronAccount account);
        void validationFailed();
    }

    /**
     * When the reply cannot be parsed, itemRequestSuccessful still fires, with false and a fixed
     * retry message.
     */
    public interface CTAccountRequestListener extends CTAccountListener {
        void itemRequestSuccessful(boolean result, String message, CTPatronAccount account);
    }

    public interface CTAccountListener {
        /**
         * code is the HTTP status of a failed response, or 0 when no response or status could be
         * read. manageItems also passes 200 when a successful reply cannot be parsed.
         */
        void didFailWithError(String error, int code);
    }

    /**
     * manageItems maps each constant to a lowercase action word sent to the server, for example
     * kAccountItemActionFreeze to freeze.
     */
    public enum AccountItemAction {
        kAccountItemActionRenew,
        kAccountItemActionCancel,
        kAccountItemActionFreeze,
        kAccountItemActionUnfreeze
    }

    /**
     * Loads the saved accounts. A missing key returns the empty default and produces a new empty
     * list. Otherwise Gson rebuilds a List of CTPatronAccount from the stored JSON array.
     */
    public CTAccountManager(Context context) {
        mContext = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String accountsString = preferences.getString(PREF_ACCOUNTS, "");

        if(accountsString.isEmpty()) {
            patronAccounts = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the generic element type at runtime; with a
            // raw List type Gson would not know to build CTPatronAccount elements.
            Type type = new TypeToken<List<CTPatronAccount>>(){}.getType();
            patronAccounts = gson.fromJson(accountsString, type);
        }
    }

    /**
     * Creates the singleton lazily. The context is used only on the first call; later calls return
     * the existing instance whatever context they pass.
     */
    public static CTAccountManager sharedInstance(Context context) {
        if(accountManager == null) {
            accountManager = new CTAccountManager(context);
        }
        return accountManager;
    }

    /**
     * Must be called before any request method. Both values are read when each request is built,
     * and the library code is read again when Volley asks the request for its form fields.
     */
    public void setAPIVersion(String apiVersion, String libraryCode) {
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    public int numberOfAccounts() {
        return patronAccounts.size();
    }

    /**
     * Returns the live list, not a copy. Edits made through it change this manager's state, but
     * they reach preferences only when a later add or remove calls updateStoredAccounts.
     */
    public List<CTPatronAccount> getAllStoredAccounts() {
        return patronAccounts;
    }

    /**
     * Assigns a new list rather than clearing the old one, so a list obtained earlier from
     * getAllStoredAccounts keeps its old entries.
     */
    public void removeAllAccounts() {
        patronAccounts = new ArrayList<>();
        // Persists at once, so the stored JSON becomes an empty array.
        updateStoredAccounts();
    }

    /**
     * Removes every account whose barcode matches ignoring case, so ab12 also removes AB12.
     * Removing through the iterator avoids the ConcurrentModificationException that list removal
     * inside a for-each loop would raise.
     */
    public void removeAccountWithBarcode(String barcode) {
        Iterator<CTPatronAccount> iterator = patronAccounts.iterator();
        while(iterator.hasNext()) {
            CTPatronAccount account = iterator.next();
            if(account.barcode.equalsIgnoreCase(barcode)) iterator.remove();
        }
        // Preferences are rewritten even when no account matched.
        updateStoredAccounts();
    }

    /**
     * Scans the whole list and keeps the last case-insensitive match. With no match it returns a
     * new, unsaved CTPatronAccount rather than null, so accountExistsWithBarcode is how a caller
     * tells the two cases apart.
     */
    public CTPatronAccount getAccountWithBarcode(String barcode) {
        CTPatronAccount returnableAccount = new CTPatronAccount();
        for (CTPatronAccount account : patronAccounts) {
            if(account.barcode.equalsIgnoreCase(barcode)) {
                returnableAccount = account;
            }
        }
        return returnableAccount;
    }

    /**
     * Uses the same case-insensitive comparison as the lookup and removal methods; scanning on
     * after a match does not change the result.
     */
    public boolean accountExistsWithBarcode(String barcode) {
        boolean exists = false;
        for (CTPatronAccount account : patronAccounts) {
            if(account.barcode.equalsIgnoreCase(barcode)) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Appends without checking for an existing barcode, so the same barcode can be stored twice.
     * getAccountWithBarcode then returns the later entry, and removeAccountWithBarcode drops both.
     */
    public void addAccount(CTPatronAccount patronAccount) {
        patronAccounts.add(patronAccount);
        updateStoredAccounts();
    }

    /**
     * Serialises the whole list and overwrites the stored JSON. commit writes synchronously on the
     * calling thread, so the change is stored by the time an add or remove returns.
     */
    private void updateStoredAccounts() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(patronAccounts);
        editor.putString(PREF_ACCOUNTS, json);
        editor.commit();
    }

    /**
     * One queue, on the application context, serves every request
     */
    private RequestQueue getRequestQueue() {
        // Created on first use by any instance; later calls reuse it, so requests from every
        // method go through one queue and its dispatch threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts a request for one item on behalf of account to the account/request endpoint.
     * itemRequestListener receives the server's result flag and message.
     */
    public void requestItem(String itemid, final CTPatronAccount account, final String pickupLocation, final String volume) {

        // Checked before anything is queued, so the exception reaches the caller synchronously and
        // no request is sent.
        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        // For example, an API version of v2 gives the base URL followed by v2/account/request/.
        String wsURL = baseURL + mApiVersion + "/account/request/";
        Log.d("WSUrl", wsURL);
        // Volley delivers both the success and the error listener on the main thread, so listener
        // methods may touch UI directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Both keys are required; a reply without result or message throws and
                            // falls through to the catch below.
                            itemRequestListener.itemRequestSuccessful(responseObject.getBoolean("result"),
                                    responseObject.getString("message"), account);
                        } catch (Exception e) {
                            Log.e("requestItem", e.toString());
                            itemRequestListener.itemRequestSuccessful(false, "Request Error. Please try again later.", account);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when the failure produced no HTTP response,
                            // such as a timeout or a lost connection. Dereferencing it then
                            // throws, and the catch reports Unknown Error with code 0.
                            if (error.networkResponse.data != null) {
                                // The error body is decoded as UTF-8 and passed on whole, together
                                // with the HTTP status.
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                itemRequestListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            itemRequestListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // code is sent as given. The other values are percent-encoded by Uri.encode first,
                // and Volley then form-encodes the whole map into the request body.
                params.put("code", mLibraryCode);
                params.put("barcode", Uri.encode(account.barcode));
                params.put("password", Uri.encode(account.password));
                params.put("name", Uri.encode(account.name));
                params.put("itemid", Uri.encode(itemid));
                params.put("location", Uri.encode(pickupLocation));
                params.put("volume", Uri.encode(volume));
                // Logs only the parameter names, so the password value does not appear in the log.
                Log.d("POST Params", params.keySet().toString());
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                // Declares the form encoding that matches the body Volley builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Each attempt gets 30000 ms. With the library defaults of one retry and a backoff
        // multiplier of 1, the retry's timeout becomes 30000 + 30000 × 1 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Authenticates barcode and password against the authentication endpoint. On success it builds
     * a CTPatronAccount from the returned patron object.
     */
    public void validateCredentials(final String barcode, final String password) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/authentication/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // A false result flag returns here, before patron is read.
                            if(!result.getBoolean("result")) {
                                validationListener.validationFailed();
                                return;
                            }

                            JSONObject patron = result.getJSONObject("patron");

                            // Each getString, getInt, getDouble and getBoolean below throws if its
                            // key is absent or cannot be converted, so a single bad field turns
                            // the whole reply into validationFailed.
                            CTPatronAccount account = new CTPatronAccount();

                            account.address1 = patron.getString("address1");
                            account.address2 = patron.getString("address2");
                            account.barcode = patron.getString("barcode");
                            // The password comes from the caller's argument, not the reply. The
                            // later account requests send account.password, so they depend on this
                            // value.
                            account.password = password;
                            account.recordId = patron.getString("recordId");
                            account.username = patron.getString("username");
                            account.name = patron.getString("name");
                            account.emailAddress = patron.getString("emailAddress");
                            account.expirationDate = patron.getString("expirationDate");
                            account.expirationFormattedDate = patron.getString("expirationFormattedDate");
                            account.homeLibrary = patron.getString("homeLibrary");
                            account.pCode1 = patron.getString("pCode1");
                            account.pCode2 = patron.getString("pCode2");
                            account.pCode3 = patron.getString("pCode3");
                            account.pType = patron.getString("pType");
                            account.totalCheckouts = patron.getInt("totalCheckouts");
                            account.totalRenewals = patron.getInt("totalRenewals");
                            account.createdDate = patron.getString("createdDate");
                            account.updatedDate = patron.getString("updatedDate");
                            account.languagePreference = patron.getString("languagePreference");
                            account.noticePreference = patron.getString("noticePreference");
                            account.telephone1 = patron.getString("telephone1");
                            account.telephone2 = patron.getString("telephone2");
                            account.pickupLibrary = patron.getString("pickupLibrary");
                            // Read from finesAmount here, while the four list fetches read
                            // fines.amount into the same field.
                            account.totalFines = patron.getDouble("finesAmount");
                            account.hasFines = patron.getBoolean("hasFines");
                            account.isBlocked = patron.getBoolean("isBlocked");
                            account.isExpired = patron.getBoolean("isExpired");
                            account.isLinked = patron.getBoolean("isLinked");

                            // The account is only handed to the listener; storing it needs a
                            // separate addAccount call.
                            validationListener.onAccountValidated(account);

                        } catch (Exception e) {
                            Log.e("validateCredentials", e.toString());
                            validationListener.validationFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                // Transport errors come here, separate from validationFailed,
                                // which covers a reply that arrived but was rejected or could not
                                // be read.
                                validationListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            validationListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                params.put("barcode", Uri.encode(barcode));
                params.put("password", Uri.encode(password));
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Same timeout and retry schedule as requestItem.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches the patron's holds from the shared account endpoint, selected by type=holds. It also
     * refreshes patronAccount.totalFines from the same reply.
     */
    public void getHolds(final CTPatronAccount patronAccount) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/account/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Created before parsing, so the finally block always has a list to
                        // deliver, empty if parsing failed before the first item.
                        List<CTHoldItem> holdItems = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            // holds is read before fines, so a reply without holds leaves the
                            // fines unread until the catch sets them to 0.
                            JSONArray memberList = result.getJSONObject("patron").getJSONArray("holds");
                            // Changes the caller's account object directly; nothing here writes
                            // the new total to preferences.
                            patronAccount.totalFines = result.getJSONObject("patron").getJSONObject("fines").getDouble("amount");
                            for(int i = 0; i < memberList.length(); i++ ) {
                                JSONObject holdItemObject = memberList.getJSONObject(i);
                                CTHoldItem holdItem = new CTHoldItem();
                                holdItem.recordId = holdItemObject.getString("recordId");
                                holdItem.title = holdItemObject.getString("title");
                                holdItem.status = holdItemObject.getString("status");
                                holdItem.pickupLocation = holdItemObject.getString("pickup");
                                // The server sends these flags as integers, and only exactly 1
                                // counts as true, so 0 or 2 become false.
                                holdItem.isReady = holdItemObject.getInt("ready") == 1;
                                holdItem.isCancellable = holdItemObject.getInt("cancellable") == 1;
                                holdItem.isFreezable = holdItemObject.getInt("freezeable") == 1;
                                holdItem.isFrozen = holdItemObject.getInt("frozen") == 1;
                                holdItem.freezeId = holdItemObject.getString("freezeId");
                                holdItems.add(holdItem);
                            }
                        } catch (Exception e) {
                            Log.e("getHolds", e.toString());
                            // Any parse failure sets the fines to zero, even if the amount had
                            // already been read. Items parsed before the failure stay in the list.
                            patronAccount.totalFines = 0;
                        } finally {
                            // Runs for a parsed reply and for a parse failure alike; only a Volley
                            // error reaches didFailWithError.
                            accountItemsListener.didReceiveHolds(holdItems, patronAccount);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Same error handling as the other requests: an HTTP failure passes
                            // its body and status, and a failure with no response ends as Unknown
                            // Error with 0.
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                accountItemsListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountItemsListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                // type selects which part of the account the endpoint returns. getCheckouts,
                // getBills and getReadingHistory send the same fields with a different type.
                params.put("type", "holds");
                params.put("barcode", Uri.encode(patronAccount.barcode));
                params.put("password", Uri.encode(patronAccount.password));
                params.put("name", Uri.encode(patronAccount.name));
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same flow as getHolds with type=checkouts; each entry becomes a CTCheckoutItem with a due
     * date and an overdue flag.
     */
    public void getCheckouts(final CTPatronAccount patronAccount) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/account/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        List<CTCheckoutItem> checkoutItems = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray memberList = result.getJSONObject("patron").getJSONArray("checkouts");
                            // Also reads fines after the list, so the zeroing and partial-list
                            // behaviour of getHolds applies here too.
                            patronAccount.totalFines = result.getJSONObject("patron").getJSONObject("fines").getDouble("amount");
                            for(int i = 0; i < memberList.length(); i++ ) {
                                JSONObject checkoutItemObject = memberList.getJSONObject(i);
                                CTCheckoutItem checkoutItem = new CTCheckoutItem();
                                checkoutItem.recordId = checkoutItemObject.getString("recordId");
                                checkoutItem.title = checkoutItemObject.getString("title");
                                checkoutItem.status = checkoutItemObject.getString("status");
                                checkoutItem.dueDate = checkoutItemObject.getString("dueDate");
                                // overdue follows the same rule as the hold flags: 1 is true and
                                // anything else false.
                                checkoutItem.isOverdue = checkoutItemObject.getInt("overdue") == 1;
                                checkoutItems.add(checkoutItem);
                            }
                        } catch (Exception e) {
                            Log.e("getCheckouts", e.toString());
                            patronAccount.totalFines = 0;
                        } finally {
                            // didReceiveCheckouts gets whatever was parsed, empty when the reply
                            // could not be read.
                            accountItemsListener.didReceiveCheckouts(checkoutItems, patronAccount);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                accountItemsListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountItemsListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                params.put("type", "checkouts");
                params.put("barcode", Uri.encode(patronAccount.barcode));
                params.put("password", Uri.encode(patronAccount.password));
                params.put("name", Uri.encode(patronAccount.name));
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same flow with type=bills. Each bill keeps its amount as the server's string, while the
     * account total is parsed as a double.
     */
    public void getBills(final CTPatronAccount patronAccount) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/account/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        List<CTBillItem> billItems = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray memberList = result.getJSONObject("patron").getJSONArray("bills");
                            patronAccount.totalFines = result.getJSONObject("patron").getJSONObject("fines").getDouble("amount");
                            for(int i = 0; i < memberList.length(); i++ ) {
                                JSONObject billItemObject = memberList.getJSONObject(i);
                                CTBillItem billItem = new CTBillItem();
                                billItem.description = billItemObject.getString("description");
                                // Kept as text with no conversion, so its format is whatever the
                                // server sends.
                                billItem.amount = billItemObject.getString("amount");
                                billItems.add(billItem);
                            }
                        } catch (Exception e) {
                            Log.e("getBills", e.toString());
                            patronAccount.totalFines = 0;
                        } finally {
                            // Fires even when bills or fines could not be read, with the fines
                            // then reset to 0.
                            accountItemsListener.didReceiveBills(billItems, patronAccount);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                accountItemsListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountItemsListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                params.put("type", "bills");
                params.put("barcode", Uri.encode(patronAccount.barcode));
                params.put("password", Uri.encode(patronAccount.password));
                params.put("name", Uri.encode(patronAccount.name));
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Applies one action to several items in a single POST to account/update/. The outcome arrives
     * through itemActionSuccessful with the action passed back.
     */
    public void manageItems(List<String> recordNumbers, final CTPatronAccount patronAccount, final AccountItemAction itemAction) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        // Joins the ids with commas, so ids 12 and 34 give 12,34 and an empty list gives an empty
        // string. The joined value is not passed through Uri.encode.
        final String rNums = TextUtils.join(",", recordNumbers);
        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/account/update/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // result and message are both required, as in requestItem.
                            accountItemsListener.itemActionSuccessful(jsonObject.getBoolean("result"),
                                    jsonObject.getString("message"), itemAction);
                        } catch(Exception e) {
                            Log.e("manageItems", e.toString());
                            // A reply that cannot be parsed is reported as an error carrying the
                            // exception text and code 200. The four list fetches instead report a
                            // parse failure through their result callbacks.
                            accountItemsListener.didFailWithError(e.toString(), 200);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                accountItemsListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountItemsListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                params.put("type", "checkouts");
                params.put("barcode", Uri.encode(patronAccount.barcode));
                params.put("password", Uri.encode(patronAccount.password));
                params.put("name", Uri.encode(patronAccount.name));
                params.put("itemids", rNums);
                String actionValue;
                // Maps the enum to the action word, so kAccountItemActionUnfreeze sends
                // action=unfreeze. The default branch sends an empty action; none of the four
                // constants reaches it.
                switch(itemAction) {
                    case kAccountItemActionCancel:
                        actionValue = "cancel";
                        break;
                    case kAccountItemActionFreeze:
                        actionValue = "freeze";
                        break;
                    case kAccountItemActionRenew:
                        actionValue = "renew";
                        break;
                    case kAccountItemActionUnfreeze:
                        actionValue = "unfreeze";
                        break;
                    default:
                        actionValue = "";
                        break;
                }
                params.put("action", actionValue);
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same flow with type=reading. History entries reuse CTCheckoutItem but fill only recordId,
     * title and checkoutDate, so status, due date and overdue keep their defaults.
     */
    public void getReadingHistory(final CTPatronAccount patronAccount) {

        if(mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue queue = getRequestQueue();
        String baseURL = "https://webservices.appservice.example/";
        String wsURL = baseURL + mApiVersion + "/account/";
        Log.d("WSUrl", wsURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        List<CTCheckoutItem> ctCheckoutItems = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            // history is read before fines, so a reply without it leaves the fines
                            // unread until the catch sets them to 0.
                            JSONArray memberList = result.getJSONObject("patron").getJSONArray("history");
                            patronAccount.totalFines = result.getJSONObject("patron").getJSONObject("fines").getDouble("amount");
                            for(int i = 0; i < memberList.length(); i++ ) {
                                JSONObject checkoutItemObject = memberList.getJSONObject(i);
                                CTCheckoutItem checkoutItem = new CTCheckoutItem();
                                checkoutItem.recordId = checkoutItemObject.getString("recordId");
                                checkoutItem.title = checkoutItemObject.getString("title");
                                checkoutItem.checkoutDate = checkoutItemObject.getString("checkoutDate");
                                ctCheckoutItems.add(checkoutItem);
                            }
                        } catch (Exception e) {
                            Log.e("getReadingHistory", e.toString());
                            patronAccount.totalFines = 0;
                        } finally {
                            // Delivers the list, possibly empty, on success and on parse failure
                            // alike.
                            accountItemsListener.didReceiveReadingHistory(ctCheckoutItems, patronAccount);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                accountItemsListener.didFailWithError(responseBody, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            accountItemsListener.didFailWithError("Unknown Error", 0);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", mLibraryCode);
                params.put("type", "reading");
                params.put("barcode", Uri.encode(patronAccount.barcode));
                params.put("password", Uri.encode(patronAccount.password));
                params.put("name", Uri.encode(patronAccount.name));
                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Only this request uses 25000 ms per attempt; the default backoff raises the retry's
        // timeout to 25000 + 25000 × 1 = 50000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

}
