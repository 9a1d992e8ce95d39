/*
 * Holds one local plugin's directory name, version.txt content, update flag and download URL. The
 * static updateNum is shared by every instance and is not changed by any code in this class.
 */
package syretro.delan.app.com.bean;

/**
 * 本地插件及其是否需要更新
 */
public class PlugUpDateBean {

    /**
     * 需要更新的插件个数，shown as a badge
     */
    public static int updateNum;

    // 插件目录名，如 X_<brand>_<type>
    private String verName;
    // version.txt 的内容
    private String localVer;
    /**
     * Defaults to false, so a plugin counts as current until a caller sets this.
     */
    private boolean shouldUpdate;
    /**
     * Null until set, including for plugins that need no update.
     */
    private String downUrl;

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getLocalVer() {
        return localVer;
    }

    public void setLocalVer(String localVer) {
        this.localVer = localVer;
    }

    public boolean isShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
