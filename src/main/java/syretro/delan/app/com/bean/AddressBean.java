/*
 * Serializable holder for one delivery address: contact name, province, city, county, street
 * address, mobile number, default flag and creation time. Being Serializable lets it go into an
 * Intent extra or a Bundle. Each getter returns the field exactly as set, or 0 or null if it was
 * never set.
 */
package syretro.delan.app.com.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressBean implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay compatible as long as the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Record id of the address. It is 0 until set.
     */
    private int consigneeId;
    private String link_name;
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * Kept as text, so leading zeros and separators survive. Nothing here checks the format.
     */
    private String mobile;
    // 1 为默认地址
    private int is_default;
    /**
     * Kept as the text it arrives in; nothing here parses it.
     */
    private String create_time;

    public int getConsigneeId() {
        return consigneeId;
    }

    public void setConsigneeId(int consigneeId) {
        this.consigneeId = consigneeId;
    }

    public String getLink_name() {
        return link_name;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
