/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null if anything
 * fails. Callers must run it off the main thread, as CheckUpdateTask does from doInBackground.
 */
package cc.telsafen.riverPatrol.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAPKUtils {

    public static String get(String urlString) {
        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedReader reader = null;
        String resultString = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // An error status of 400 or above makes getInputStream throw, which lands in the catch
            // and leaves the result null.
            connection.setRequestMethod("GET");
            in = connection.getInputStream();

            // 下面对获取到的输入流进行读取
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined with no separator, so a body with the lines "a" and "b" comes back
            // as "ab"; the reader uses the platform default charset.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            resultString = response.toString();
        } catch (Exception e) {
            Log.e("HttpAPKUtils", "http post error");
        } finally {
            // Each resource is closed on its own, so a failure in one close doesn't skip the
            // others.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultString;
    }

}
