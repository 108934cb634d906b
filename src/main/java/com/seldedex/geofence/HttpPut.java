/*
 * Sends an optional JSON body as an HTTP PUT on a background thread. The target is built from a
 * base URL and a uuid passed to execute. The task reports true only when the server answers 200,
 * and false for any other status or I/O error.
 */
package com.seldedex.geofence;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpPut extends AsyncTask<String, Void, Boolean> {


    private static final String TAG = "RegionApiRequest";

    /*
        data that we pass with the put request
     */
    private JSONObject mData = null;


    /*
        Constructor for our async task
     */
    public HttpPut(JSONObject obj) {
        mData = obj;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String url = params[0];
        String uuid = params[1];

        // Plain concatenation means the base must end with its own separator. For example,
        // "…/regions/" and "abc" give "…/regions/abc".
        String urlToPut = url + uuid;

        Log.d(TAG, urlToPut);

        HttpURLConnection connection = null;


        try {

            URL u = new URL(urlToPut);
            connection = (HttpURLConnection) u.openConnection();

            // Without data, no method or body is set, so HttpURLConnection falls back to its
            // default GET.
            if (mData != null) {

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Accept","application/json");

                // getOutputStream opens the connection and sends the headers, which is why the
                // method and properties are set before it. This also makes the later connect() a
                // no-op on this path.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(mData.toString().getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            connection.connect();

            int responseCode=connection.getResponseCode();
            // Only 200 counts as success; responses such as 201 or 204 return false.
            if(responseCode == HttpURLConnection.HTTP_OK){

                Log.d(TAG, "Successful PUT, " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return true;

            } else {

                Log.d(TAG, "request failed, " + connection.getResponseCode());

            }


        } catch (IOException e) {
            // MalformedURLException is also an IOException, so a bad URL ends here and the task
            // returns false.
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on success, on non-200 responses
            // and on exceptions alike.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    protected void onPostExecute(String result) {

    }
}
