/*
 * Immutable menu entry with a title and a count. It has no setters.
 */
package syretro.delan.app.com.bean;

/**
 * 左侧菜单的一项：标题和设备数
 */
public class LeftMenuItemBean {

    private String title;
    private int num;

    /**
     * num stays 0 with this constructor.
     */
    public LeftMenuItemBean(String title) {
        this.title = title;
    }

    public LeftMenuItemBean(String title, int num) {
        this.title = title;
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }
}
