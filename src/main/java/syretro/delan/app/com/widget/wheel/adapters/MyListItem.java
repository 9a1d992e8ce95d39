/*
 * Holds one region entry for the wheel: a name for display and a code, both plain strings, null
 * until set.
 */
package syretro.delan.app.com.widget.wheel.adapters;

/**
 * 地区滚轮的一项：名称和编码（编码作为下一级查询的 pcode）
 */
public class MyListItem {

    private String name;
    private String pcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
