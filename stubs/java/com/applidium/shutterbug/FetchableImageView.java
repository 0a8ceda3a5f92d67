/*
 * Stand-in for the image library's FetchableImageView (not served to this build): an ImageView
 * that shows a placeholder, fetches and decodes the image off the main thread, then shows it and
 * tells its listener.
 */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);
        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        setImageResource(placeholderDrawableId);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap fetched = bitmap;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fetched == null) {
                            if (listener != null) listener.onImageFailure(url);
                            return;
                        }
                        setImageBitmap(fetched);
                        if (listener != null) listener.onImageFetched(fetched, url);
                    }
                });
            }
        }).start();
    }
}
