// Stand-in for the MetaApp SDK's net interfaces, not served anywhere: only the members HttpClient calls.
package com.meta.android.mpg.cm.core.net;

import java.util.Map;

public interface HttpRequest {
    String getUrl();

    String getMethod();

    int getConnectTimeout();

    int getReadTimeout();

    Map<String, String> getHeaders();

    String getBody();
}
