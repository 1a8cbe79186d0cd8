/*
 * Asks the payment server whether a plugin update exists. buildUpdateRequest makes a JSON body
 * with the action and the installed version, and requestUpdate posts it as a form field and
 * returns the raw response text. Every failure is printed and logged and becomes a null result,
 * which callers treat as no update information.
 */
package com.qihoo.padbrowser.safepay;

import android.content.Context;

import com.qihoo.padbrowser.dialogs.AlipayRequestFactory;
import com.qihoo.padbrowser.dialogs.Logger;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayUpdateChecker {

	private static final String TAG = PayUpdateChecker.class.getSimpleName();
	private Proxy proxy;
	private Context context;

    public PayUpdateChecker(Context context) {
        proxy = null;
        this.context = context;
    }

    /**
     * Builds {"action":"update","data":{"platform":"android","version":v,...}}; returns null only
     * if building the object throws.
     */
    private JSONObject buildUpdateRequest(String version) {
        JSONObject jsonrequest = null;
        try {
            jsonrequest = new JSONObject();
            jsonrequest.put("action", "update");
            JSONObject data = new JSONObject();
            data.put("platform", "android");
            data.put("version", version);
            data.put("partner", "");
            jsonrequest.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose(TAG, e.toString());
        }
        return jsonrequest;
    }

    public String requestUpdate(String version) {
        String result = null;
        JSONObject jsonrequest = null;
        
        jsonrequest = buildUpdateRequest(version);
		if (jsonrequest != null) {
			HttpClient client = new DefaultHttpClient();
			try {
                // The post comes from AlipayRequestFactory with this context. The JSON string is
                // sent URL-encoded under the requestData key in UTF-8.
                HttpPost post = AlipayRequestFactory.createPost(context,
                        "https://msp.alipay.com/x.htm");

                List params = new ArrayList();
                params.add(new BasicNameValuePair("requestData", jsonrequest
                        .toString()));
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                post.setHeader(new BasicHeader("Content-type",
                        "application/x-www-form-urlencoded;charset=utf-8"));
                result = EntityUtils.toString(client.execute(post).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logVerbose(TAG, e.toString());
			} finally {
				// Runs in finally, so the client's connections are freed whether the request
				// succeeded or threw; each call creates its own client.
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		return null;
	}
}
