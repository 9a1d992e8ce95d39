/*
 * Plain holder for one row of the failure-reasons list, read by NetworkSettingFailureAdapter.
 */
package syretro.delan.app.com.bean;

/**
 * 配网失败原因列表的一行：图标、序号、说明
 */
public class BaseBean {

    /**
     * Drawable resource id, passed straight to setImageResource.
     */
    private int iconId;
    /**
     * Shown with a trailing dot, so "2" appears as "2.".
     */
    private String id;
    private String des;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
