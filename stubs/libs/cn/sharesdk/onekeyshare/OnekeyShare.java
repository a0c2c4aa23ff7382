// Stand-in for ShareSDK (cn.sharesdk.onekeyshare.OnekeyShare). No share service exists here, so it shares
// nothing: show() builds the share parameters, lets the customize callback fill them, and then reports
// onError (an UnsupportedOperationException naming the platform) to the callback, on the calling thread.
// onError rather than onCancel, because the share failed without the user cancelling it.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    /** The action code reported with a share's outcome. */
    private static final int ACTION_SHARE = 9;

    private String platform;
    private boolean ssoDisabled;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform p = new Platform(platform);
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) customizeCallback.onShare(p, params);
        if (callback != null) {
            callback.onError(p, ACTION_SHARE, new UnsupportedOperationException("no share service for " + platform));
        }
    }
}
