// Stand-in for the MetaApp SDK's net interfaces, not served anywhere: only the members HttpClient calls.
package com.meta.android.mpg.cm.core.net;

public interface HttpService {
    <T> void request(RequestWrapper request, ResponseCallback<HttpResponse<T>> callback);
}
