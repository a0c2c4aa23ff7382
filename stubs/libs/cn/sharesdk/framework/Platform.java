// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share platform by name and its share parameters.
package cn.sharesdk.framework;

/**
 * Unlike ShareSDK's abstract Platform, which is subclassed per platform, this stub is concrete and
 * holds only a name.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String title;
        private String imagePath;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
