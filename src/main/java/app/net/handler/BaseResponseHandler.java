/*
 * Common response handling for the app's HTTP calls. The body is decoded as UTF-8, parsed as a
 * JSON object and routed by its code field to the subclass's handleSuccess or handleFailure.
 * Transport failures also end in handleFailure, always with null data, so subclasses must accept a
 * null object there.
 */
package app.net.handler;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alvotia.reptilecombat.base.SkApplication;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import app.adapter.listeners.NetUtils;

public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String result = "";
		try {
			if(headers != null){
				for(int i=0,len = headers.length;i<len;i++){
					result += headers[i].toString();
				}
			}
			result = new String(responseBody,"utf-8");
			JsonObject rsp = new JsonParser().parse(result).getAsJsonObject();
			// Code 200, or no code at all, counts as success. Code 401 only broadcasts sid_error
			// and calls neither hook. Any other code fails with the message field, else the result
			// field, else an empty string.
			if (rsp.has("code")){
				int code = rsp.get("code").getAsInt();
				if (code==401){
					// sid 过期了
					Intent intent = new Intent("sid_error");
					SkApplication.instance.sendBroadcast(intent);
				}
				else if (code==200){
					handleSuccess(rsp);
				}else{
					String message = "";
					if (rsp.has("message")) message = rsp.get("message").getAsString();
					else if (rsp.has("result")) message = rsp.get("result").getAsString();
					handleFailure(message, rsp);
				}
			}else{
				handleSuccess(rsp);
			}
		} catch (Throwable t) {
			try {
				new String(responseBody,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			handleFailure("Abnormal data", null);
		}
	}

	public abstract void handleSuccess(JsonObject rsp);
	public abstract void handleFailure(String result, @Nullable JsonObject data);

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(responseBody != null){
			try {
				String result = "";
				if(headers != null){
					for(int i=0,len = headers.length;i<len;i++){
						result += headers[i].toString();
					}
				}
				result = new String(responseBody,"utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The message reflects NetUtils.isNetworkAvailable() at the moment of failure, not the
		// status code.
		handleFailure(NetUtils.isNetworkAvailable()? "Request failed": "The network is not connected", null);
	}
}
