/*
 * Serializable holder for one after-sales order: serial, category, model, name, description,
 * status text, step code, order number and creation time. It only stores values; none of the
 * ranges in the class comment are enforced here.
 */
package syretro.delan.app.com.bean;

import java.io.Serializable;

/**
 * 售后服务单及其进度。code is the step (0 to 8) as text; category 1 install, 2 repair,
 * 3 maintenance.
 */
public class ProgressBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The capitalised name means the accessors are getSN1 and setSN1.
     */
    private String SN1;
    /**
     * Any int is accepted; nothing here rejects values outside 1 to 3.
     */
    private int category;
    private int model;
    private String name;
    private String des;
    private String text;
    /**
     * Text, so comparing steps needs Integer.parseInt first. For example, "3" becomes 3, and a
     * non-numeric value would throw there.
     */
    private String code;
    private String orderNo;
    /**
     * Kept as the text received; no parsing happens here.
     */
    private String createTime;

    public String getSN1() {
        return SN1;
    }

    public void setSN1(String SN1) {
        this.SN1 = SN1;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
