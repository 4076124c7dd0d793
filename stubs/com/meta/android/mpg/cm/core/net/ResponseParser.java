// Stand-in for the MetaApp SDK's net interfaces, not served anywhere: only the members HttpClient calls.
package com.meta.android.mpg.cm.core.net;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseParser<T> {
    T parseObject(JSONObject object);

    T parseArray(JSONArray array);

    T parseString(String string);

    boolean isNestedJson();
}
