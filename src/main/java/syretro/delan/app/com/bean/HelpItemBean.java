/*
 * Plain holder for one news or help entry: id, title, image URL, summary and creation time.
 * NewsInformationAdapter reads it.
 */
package syretro.delan.app.com.bean;

/**
 * 资讯或帮助条目。id 为整数，作为 Integer 传给详情页
 */
public class HelpItemBean {

    private int id;
    private String title;
    /**
     * When this is empty or null, NewsInformationAdapter shows its placeholder instead of loading
     * a picture.
     */
    private String imgUrl;
    private String summary;
    /**
     * Shown as is in the time column; no formatting happens here.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
