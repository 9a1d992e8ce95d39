/*
 * One row of the group list: either a section header or a device, with its display text, serial,
 * parent serial and indexes into the shared group data.
 */
package syretro.delan.app.com.ui.groupManagement;

public class GroupBean {

    /**
     * Row types, also used as list view types, so they must stay 0 and 1 to fit GroupAdapter's
     * count of two.
     */
    public final static int ITEM = 0;
    public final static int SECTION = 1;

    public final int type;
    public final String text;
    public final String sn;
    public final String parSn;
    /**
     * Index of the group in GroupAPI.groupSimpleBeans; listPosition is the device's index within
     * it. Both stay 0 when set by neither constructor.
     */
    public int sectionPosition;
    public int listPosition;

    public GroupBean(int type, String text, String sn, String parSn ) {
        super();
        this.type = type;
        this.text = text;
        this.sn = sn;
        this.parSn = parSn;
    }

    public GroupBean(int type, String text, String sn, String parSn , int sectionPosition) {
        super();
        this.type = type;
        this.text = text;
        this.sn = sn;
        this.parSn = parSn;
        this.sectionPosition = sectionPosition;
    }

    public GroupBean(int type, String text, String sn, String parSn , int sectionPosition , int listPosition) {
        super();
        this.type = type;
        this.text = text;
        this.sn = sn;
        this.parSn = parSn;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    @Override
    public String toString() {
        return text;
    }
}
