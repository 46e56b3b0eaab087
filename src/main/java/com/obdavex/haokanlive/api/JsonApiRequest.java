/*
 * Sends an HTTP request through Volley and hands the reply to an ApiCallback as a JSONObject. Each
 * request carries headers that identify the user, the device and the app version, plus an expiry
 * time and a token signed over the request path and that expiry. For POST the response body is
 * first decrypted by RequestEncryptor; other methods parse the raw body in the charset from the
 * response headers. Any parse failure reaches the callback's error side through Volley, and
 * cancelling drops the success listener.
 */
package com.obdavex.haokanlive.api;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonApiRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private String url;
    private int method = Method.POST;

    public JsonApiRequest(int method, String url, ApiCallback<JSONObject> callback) {
        // The callback also serves as Volley's error listener, since ApiCallback extends
        // Response.ErrorListener; the same object is kept below for successes.
        super(method, url, callback);
        this.url = url;
        this.method = method;
        listener = callback;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", HkApplication.getInstance().getCurrentUserId());
        headers.put("deviceId", HkApplication.getInstance().getAndroidId());
        headers.put("systemType", "Android");
        headers.put("systemVersion", Build.VERSION.RELEASE);
        headers.put("clientVersion", HkApplication.getInstance().getVersionName());

        headers.put("appVersion", "" + HkApplication.getInstance().getVersionCode());
        String apiVersion = "1";
        headers.put("apiVersion", apiVersion);
        // The expiry is in seconds: now plus five minutes plus the offset stored under "extime".
        // For example, now at 1,000,000 s with an offset of 0 gives 1,000,300.
        long exTime = (System.currentTimeMillis() / 1000) + 5 * 60 + AppUtils.readLongPref(HkApplication.getInstance().getApplicationContext(), "extime");
        headers.put("Extime", Long.toString(exTime));
        // The header value and the token use the same exTime, so the two always agree.
        String token = buildApiToken(exTime);
        headers.put("Apitoken", token);
        headers.put("deviceType", HkApplication.getInstance().getDeviceInfo());

        if (HkApplication.getInstance().isSaleChannel()) {
            headers.put("saleChannel", "000000");
        }
        return headers;
    }

    /**
     * Signs the API path (without the query for GET requests) together with the expiry time.
     */
    @NonNull
    private String buildApiToken(long exTime) {
        String token = "";
        String apiSign = "";


        // For a GET url of BASE_URL + "/user/info?id=3" this leaves "user/info". A '?' at index 0
        // is not cut, and a url that does not contain BASE_URL + '/' keeps its full text.
        String apiUri = url.replace(ApiClient.BASE_URL + '/', "");
        if (method == Method.GET) {
            int sym = apiUri.indexOf('?');
            if (sym > 0) {
                apiUri = apiUri.substring(0, sym);
            }
        }

        // The path is lowercased and exTime is appended in lowercase hex; for example 1,000,300
        // becomes "f436c".
        apiSign = "API_SIGN_SALT" + apiUri.toLowerCase() + Long.toHexString(exTime);
        token = AppUtils.sign(apiSign);
        return token.toLowerCase();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] input;
            // Parsing runs on Volley's network thread, not on the main thread.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            // POST responses arrive encrypted
            if (method == Method.POST) {
                // The decrypted text is re-encoded as UTF-8, so the charset is reset to UTF-8 to
                // read it back unchanged.
                String jsonBody = RequestEncryptor.decrypt(response.data);
                input = jsonBody.getBytes("UTF-8");
                charset = "UTF-8";
            } else {
                input = response.data;
            }
            String jsonString = new String(input, charset);
            if (ApiClient.DEBUG) {
                Log.d("HkRequest", "response <<< " + jsonString);
            }

            JSONObject json = new JSONObject(jsonString);
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            Log.e("HkRequest", je.getCause() + ":" + je.getMessage());
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing the reference lets the callback, and anything it holds, be released once the
        // request is cancelled.
        if (listener != null) listener = null;
    }
}
