// Stand-in for the MetaApp SDK's net interfaces, not served anywhere: only the members HttpClient calls.
package com.meta.android.mpg.cm.core.net;

public interface RequestWrapper {
    HttpRequest getRequest();
}
