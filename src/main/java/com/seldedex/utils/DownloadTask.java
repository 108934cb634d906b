/*
 * Runs an HTTP GET on a background thread, streams the body to a file, and then reports on the
 * main thread through a React Native callback. doInBackground returns null on success or an error
 * message, and onPostExecute turns that into one of the two callback shapes. mFilePath is set in
 * the background step and read in onPostExecute, so execute must be given the url and then the
 * file path.
 */
package com.seldedex.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, then calls back error-first: (null, filePath) on success, or the
 * error's message alone, leaving no file behind.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "DownloadTask";

    private Callback mCallback;
    private String mFilePath;

    public DownloadTask(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        mFilePath = params[1];
        File file = new File(mFilePath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails before any folder or file is made. A 404 yields
                // the message "Download failed: HTTP 404".
                throw new IOException("Download failed: HTTP " + responseCode);
            }
            // Parent folders such as bundles/1.2.0/ are created only once the response is OK.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks; the finally block closes both streams even when a read or
                // write throws.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, "download of " + params[0] + " failed", e);
            // Deletes whatever part of the file was written, so a failure leaves no file behind.
            file.delete();
            // Falls back to toString when the exception has no message, so the error is never
            // null; a null error would read as success.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            mCallback.invoke(null, mFilePath);
        } else {
            mCallback.invoke(error);
        }
    }
}
