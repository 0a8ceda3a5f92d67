/*
 * Registers this device with a web service in the background. sendRegistrationToServer starts an
 * AsyncTask whose doInBackground reads the messaging token stored under Token. It adds the
 * device's ANDROID_ID, OS release, device model and fixed code values, then hands the map to post.
 * post joins the entries into a form-encoded body and sends a single HTTP POST. Failures are
 * logged or swallowed and never reported back.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {

    /**
     * The two arguments reach doInBackground as args[0] and args[1]. Nothing is reported back to
     * the caller.
     */
    public static void sendRegistrationToServer(Context ctx, String barcode, String card) {
        // execute runs doInBackground off the main thread with the two strings as its arguments.
        new RegisterTask(ctx).execute(barcode, card);
    }


    private static class RegisterTask extends AsyncTask<String,Void,Void> {

        /**
         * Kept for the task's lifetime to reach the shared preferences and the content resolver.
         */
        private Context context;

        public RegisterTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                // args must hold at least two strings, as sendRegistrationToServer passes. A
                // shorter array would throw, and the catch below would absorb it.
                String barcode = args[0];
                String card = args[1];

                //get the user token
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                // If no token has been stored yet, the string 0 is sent in its place.
                String token = defaultPreferences.getString("Token", "0");

                //build the registration parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("name", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("barcode", "");
                params.put("code", "sachemny");
                params.put("homelibrary", "sachemny");
                params.put("version", Build.VERSION.RELEASE);
                // Only the model is URL-encoded; for example, a model with a space such as Pixel 7
                // becomes Pixel+7. The other values are appended as they are.
                params.put("os", URLEncoder.encode(Build.MODEL, "utf-8"));

                //register the device
                post("https://webservices.mobileapp.example/v1/register/", params);
                return null;
            } catch (Exception e) {
                // Any exception, including the IllegalArgumentException from post for a bad URL,
                // ends the task quietly with null.
                return null;
            }
        }
        protected void onPostExecute() {

        }
    }

    /**
     * Make a post to the server with the user's token to register this user
     *
     * @param endpoint
     * @param params
     * @throws IOException
     */

    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint becomes an unchecked exception thrown before any connection
            // opens. doInBackground catches it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator();

        // Example: the entries token=abc and os=Pixel+7 give token=abc&os=Pixel+7, with & only
        // between entries. HashMap order is unspecified, so field order can vary.
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();

        Log.v("FirebaseServerUtilities", "Posting to " + url);

        // Android's default charset is UTF-8, which matches the declared content type.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;

        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true); // post method
            conn.setUseCaches(false);
            // Sends a Content-Length equal to the byte count without buffering, so exactly
            // bytes.length bytes must be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // Reading the response message waits for the server's reply.
            Log.d("Response from Server:", conn.getResponseMessage());

            int status = conn.getResponseCode();
            // Any status other than 200, such as 201 or 204, counts as a failure. The IOException
            // thrown here is caught just below and only logged.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        } finally {
            if (conn != null) {
                // Disconnects in every case, including after a failure, once a connection was
                // opened.
                conn.disconnect();
            }
        }

    }

}
