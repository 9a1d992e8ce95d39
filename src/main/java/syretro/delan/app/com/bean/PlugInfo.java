/*
 * Plain holder for one plugin's cloud record: version text, version code, update flag, type and
 * app-type codes, description, download URL, name, package, publish date and company id. It holds
 * values only and does no comparison itself.
 */
package syretro.delan.app.com.bean;

/**
 * 云端的插件版本信息。vurVer is the version compared with the local version.txt.
 */
public class PlugInfo {

    /**
     * A string, so it is compared as text rather than as a number. For example, "1.10" and "1.9"
     * differ as text but are not ordered numerically.
     */
    private String vurVer;
    /**
     * The numeric fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int verCode;
    private int updateFlag;
    private int typecode;
    private int apptype;
    private String des;
    private String downURL;
    private String verName;
    private String packageName;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String publishDate;
    /**
     * A string, unlike the numeric type codes above it.
     */
    private String companyid;

    public String getVurVer() {
        return vurVer;
    }

    public void setVurVer(String vurVer) {
        this.vurVer = vurVer;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getTypecode() {
        return typecode;
    }

    public void setTypecode(int typecode) {
        this.typecode = typecode;
    }

    public int getApptype() {
        return apptype;
    }

    public void setApptype(int apptype) {
        this.apptype = apptype;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDownURL() {
        return downURL;
    }

    public void setDownURL(String downURL) {
        this.downURL = downURL;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }
}
