// Stand-in for ShareSDK (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback): fills in the share parameters.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
