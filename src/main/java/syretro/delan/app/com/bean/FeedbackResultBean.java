/*
 * Serializable holder for one feedback entry and its reply: type, content, image, sn, reply text,
 * handled state and reply time. It only stores values; nothing here validates them.
 */
package syretro.delan.app.com.bean;

import java.io.Serializable;

/**
 * 一条意见反馈及其处理结果
 */
public class FeedbackResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Record id of the feedback. It is 0 until set.
     */
    private int id;
    /**
     * Any int is accepted. No set of allowed types is enforced here.
     */
    private int type;
    private String content;
    /**
     * Stored as given; this class neither loads nor checks it.
     */
    private String image;
    private String sn;
    // 回复内容
    private String opiniony;
    // 1 为已处理
    private int state;
    /**
     * Reply time, kept as the text received. It stays null while no reply has been set.
     */
    private String reply_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getOpiniony() {
        return opiniony;
    }

    public void setOpiniony(String opiniony) {
        this.opiniony = opiniony;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }
}
