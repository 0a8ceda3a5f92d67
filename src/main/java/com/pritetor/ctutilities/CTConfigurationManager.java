package com.pritetor.ctutilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration Manager: downloads the library's configuration file and keeps it in the app's
 * files, so the screens read the downloaded copy, or the copy shipped in the assets before any
 * download.
 */

public class CTConfigurationManager {

    private Context mContext;

    public CTConfigurationManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * Fetch baseUrl + fileName and keep it under fileName; a failed download keeps the old copy
     * @param fileName
     * @param baseUrl
     */

    public void downloadConfigurationFromUrl(final String fileName, String baseUrl) {
        // Each call builds its own Volley queue. The response comes later on the main thread,
        // after this method has returned.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl + fileName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Written under the same name that getConfiguration reads, so the next
                        // screen created picks up the new copy.
                        try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), fileName))) {
                            out.write(response.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            Log.e("downloadConfiguration", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and any earlier kept copy stays as it was.
                Log.e("downloadConfiguration", String.valueOf(error));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * The kept copy of a configuration file, or the shipped one before any download
     * @param fileName
     * @return the configuration as a JSON object
     */

    public JSONObject getConfiguration(String fileName) throws IOException, JSONException {
        File kept = new File(mContext.getFilesDir(), fileName);
        // Any kept file wins over the asset, so the asset is read only before the first download
        // has been written.
        try (InputStream in = kept.exists() ? new FileInputStream(kept) : mContext.getAssets().open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decoded as UTF-8 to match how the download was written; text that is not JSON throws
            // JSONException to the caller.
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
