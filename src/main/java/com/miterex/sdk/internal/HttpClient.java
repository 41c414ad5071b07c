/*
 * Sends an API request to the server as a form-encoded POST and returns the response body as text.
 * sendQuery reads the "do" parameter from the request's query string to build the URL, writes the
 * whole query as the body over a connection from openConnection, then reads the reply line by
 * line. Common network and TLS failures become the marker string "ERROR_NETWORK", which
 * RequestTask checks for; other failures log and yield null. Callers share one lazily created
 * instance.
 */
package com.miterex.sdk.internal;

import android.net.Uri;

import com.miterex.sdk.model.request.ApiRequest;
import com.miterex.sdk.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class HttpClient {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HttpClient instance = null;

    public static HttpClient getInstance() {
        if(instance == null) {
            instance = new HttpClient();
        }

        return instance;
        }

    /**
     * @param request api request obj.
     * @return api response
     */
    public String sendQuery(ApiRequest request) {
        String result = null;

        try  {

            // The placeholder host exists only so Uri can parse the query's parameters and is
            // never contacted; for example, the query "do=login&user=a" gives the action "login".
            Uri uri = Uri.parse("http://dummy.com/?" + request.getQuery());

            String action = uri.getQueryParameter("do");

            String actionStr = "";

            // Without a "do" parameter the URL is the bare domain; with one it becomes the domain
            // plus "?do=login".
            if(!MiscUtils.isNullOrEmpty(action))
                actionStr = "?do=" + action;

            Logger.debugMessage(request.getDomain());

            URL url = new URL(request.getDomain() + actionStr);
            HttpURLConnection connection = openConnection(url);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // The full query, "do" included, is sent again as the POST body.
            writer.write(request.getQuery());
            writer.flush();
            writer.close();
            outputStream.close();
            connection.connect();
            if(request != null) {
                Logger.debug(this, "Query:" + request.getQuery());
            }
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder responseBuilder = new StringBuilder();
            // Each line gets "\r\n" appended, so the result always ends with CRLF when there is
            // any content, and the body's own line endings are replaced.
            while ((line = bufferedReader.readLine()) != null) {
                responseBuilder.append(line);
                responseBuilder.append("\r\n");
            }
            bufferedReader.close();
            connection.disconnect();
            result = responseBuilder.toString();
            Logger.debug(this, "Response:" + result);
        }
        catch (Exception e) {
            // Only these exception types map to the network marker; anything else is logged and
            // the method falls through to return null.
            if(e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
                    || e instanceof ConnectException
                    || e instanceof SSLHandshakeException
                    || e instanceof SSLProtocolException) {
                return "ERROR_NETWORK";
            }
            else {
                Logger.debug(this,"Receive exception when send req:" + e.getMessage());
            }
        }
        return result;
    }



    public HttpURLConnection openConnection(URL url) throws IOException {
        // The domain must be https, because the cast fails for a plain http connection; sendQuery
        // catches that failure and returns null.
        HttpURLConnection connection = (HttpsURLConnection) url.openConnection();
        // 30 s to connect and 60 s to read; a timeout raises SocketTimeoutException, which
        // sendQuery turns into "ERROR_NETWORK".
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "UTF-8");

        return connection;
    }
}
