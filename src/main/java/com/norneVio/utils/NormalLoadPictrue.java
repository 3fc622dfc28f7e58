/*
 * Each getPicture call starts its own thread, which opens the URL's stream and decodes it with
 * BitmapFactory, then posts one callback to the handler: onLoaded with the bitmap, or onFail when
 * opening or decoding threw or the decoder returned null. Both constructors bind the handler to
 * the main looper, so listeners run on the main thread.
 */
package com.norneVio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.libVigame.VigameLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a picture from a URL (http or file) on a worker thread and hands the decoded bitmap,
 * or the failure, to the listener on the main thread.
 */
public class NormalLoadPictrue {
    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }

    private static final String TAG = "NormalLoadPictrue";

    private final Handler mHandler;

    public NormalLoadPictrue() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public NormalLoadPictrue(Activity activity) {
        mHandler = new Handler(activity.getMainLooper());
    }

    public void getPicture(final String url, final PicLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    VigameLog.e(TAG, "getPicture " + url + ": " + e);
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoaded(result);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
