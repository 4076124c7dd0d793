/*
 * Turns the latest activity response into an ActivityInfo for the listener. A successful response
 * is parsed directly; on failure a bundled default JSON asset is parsed instead, so the listener
 * can receive an activity either way. Both paths go through parseActivity, which expects
 * data.activity to hold id, title, btn_text, imgurl, coin, type and is_receive.
 */
package app.net.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvotia.reptilecombat.base.SkApplication;

import java.io.IOException;
import java.io.InputStream;

public class ActivityHandler extends BaseResponseHandler {

	public ActivityListener listener;

	public ActivityHandler(ActivityListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns silently when the object is null; otherwise the data and activity objects and every
	 * listed field must be present. The coin value is read but never stored in the info.
	 */
	public static void parseActivity(JsonObject json, ActivityListener listener) {
		if (json == null) return;
		JsonObject jsonObject = json.getAsJsonObject("data");
		JsonObject activity = jsonObject.getAsJsonObject("activity");
		ActivityInfo info = new ActivityInfo();
		info.id = activity.get("id").getAsInt();
		info.title = activity.get("title").getAsString();
		info.btnText = activity.get("btn_text").getAsString();
		info.imageUrl = activity.get("imgurl").getAsString();
		int coin = activity.get("coin").getAsInt();
		int type = activity.get("type").getAsInt();
		//0:未领取1:已领取
		int is_receive = activity.get("is_receive").getAsInt();
		// Status defaults to 1, and only type 1 separates the claim states: type 1 with is_receive
		// 0 gives 2, type 1 with is_receive 1 gives 3, and type 2 stays at 1.
		info.status = 1;
		if(type == 1 && is_receive == 0) {
			info.status = 2;
		} else if(type == 1 && is_receive == 1){
			info.status = 3;
		}
		if (listener != null) {
			listener.onActivityParsed(json.toString(), info);
		}
	}

	@Override
	public void handleSuccess(JsonObject json) {
		parseActivity(json, listener);
	}

	@Override
	public void handleFailure(String result, JsonObject json) {
		// Falls back to the bundled asset; if reading it throws, a minimal JSON with an empty
		// activity object is parsed instead.
		String jsonSrc = null;
		try {
			InputStream is = SkApplication.instance.getAssets().open("configDefault/xing_get_latest_activity_index.txt");  //最新活动内容
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			jsonSrc =   new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			jsonSrc = "{   \"data\":{ \"activity\":{} }   }";
		}
		JsonObject activityJson = new JsonParser().parse(jsonSrc).getAsJsonObject();
		parseActivity(activityJson, listener);
	}

	public static class ActivityInfo {
		public int id;

		public String title;
		public String btnText;
		public String imageUrl;
		public int status;
	}

	public interface ActivityListener {
		public void onActivityParsed(String json, ActivityInfo info);
	}
}
