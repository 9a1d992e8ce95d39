/*
 * Plain holder for one carousel item: id, title, content URL, image URL, summary and creation
 * time.
 */
package syretro.delan.app.com.bean;

/**
 * 轮播图条目
 */
public class SlipBean {

    /**
     * 0 until set.
     */
    private int id;
    private String title;
    /**
     * contentUrl and imgUrl are stored separately, and neither is checked or normalised here.
     */
    private String contentUrl;
    private String imgUrl;
    private String summary;
    /**
     * Kept as the text received.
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

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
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
