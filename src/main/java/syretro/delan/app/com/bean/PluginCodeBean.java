/*
 * Plain pair of a plugin type code and its display text, both kept as strings.
 */
package syretro.delan.app.com.bean;

/**
 * 插件类型编码及其显示名称
 */
public class PluginCodeBean {

    private String text;
    /**
     * A string, so codes with leading zeros keep them.
     */
    private String code;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
