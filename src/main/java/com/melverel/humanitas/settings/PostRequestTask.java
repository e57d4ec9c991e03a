package com.melverel.humanitas.settings;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one form-encoded POST. The params are the URL, then the value sent as "PostData"; the task
 * returns the response body as text, or null when the request fails.
 */
public class PostRequestTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        String returnData = "";
        try {
            URL url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(
                    urlConnection.getOutputStream());
            // URL-encoded as UTF-8, which is all ASCII, so writeBytes sends it unaltered.
            wr.writeBytes("PostData=" + URLEncoder.encode(strings[1], "UTF-8"));
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            // Uses the platform default charset to decode the response.
            InputStreamReader isw = new InputStreamReader(in);

            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                returnData += current;
            }
        } catch (Exception e) {
            // Any failure, including a non-2xx status from getInputStream, returns null.
            e.printStackTrace();
            returnData = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return returnData;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Logs at error level even when the request succeeds.
        Log.e("SendPostRequest", String.valueOf(result));
    }
}
