/*
 * Saves each share-info response under "share_info.a", the same name ShareInfoManager returns as
 * its key. It then stores the parsed object on that manager and forwards both to the wrapped
 * listener.
 */
package app.userdata;

import app.adapter.listeners.NetUtils;
import app.net.handler.ShareInfoHandler;

import com.alvotia.reptilecombat.module.net.entity.UserShareInfo;

public class ShareInfoForwarder implements ShareInfoHandler.ShareInfoCallback{

    public final ShareInfoManager shareManager;
    public final ShareInfoHandler.ShareInfoCallback listener;

    public ShareInfoForwarder(ShareInfoManager shareManager, ShareInfoHandler.ShareInfoCallback listener) {
        this.shareManager = shareManager;
        this.listener = listener;
    }

    @Override
    public void onShareInfo(String responseJson, UserShareInfo shareInfo) {

        // 保存到缓存
        shareManager.getClass().getName();
        NetUtils.writeUserFile("share_info.a", responseJson);

        // 更新内存中的数据
        shareManager.shareInfo = shareInfo;

        // Called without a null check, so the wrapped listener must be non-null.
        listener.onShareInfo(responseJson,shareInfo);
    }
}
