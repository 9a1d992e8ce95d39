/*
 * Holds one group's id and name and its devices, kept as three parallel lists of serial, name and
 * parent serial, where one index means one device. The add and remove methods change all three
 * lists together so they keep the same length. The setters replace one list at a time, so a caller
 * must pass lists of matching length.
 */
package syretro.delan.app.com.ui.groupManagement;

import java.util.ArrayList;
import java.util.List;

public class GroupSimpleBean {

    private int grpId;
    private String grpName;
    private List<String> devName;
    private List<String> devSN;
    private List<String> parSN;

    public GroupSimpleBean() {
        super();
        this.devName = new ArrayList<String>();
        this.devSN = new ArrayList<String>();
        this.parSN = new ArrayList<String>();
    }

    /**
     * An index out of range throws at devSN, before devName and parSN are touched, so the lists
     * stay aligned.
     */
    public void remove(int position){
        this.devSN.remove(position);
        this.devName.remove(position);
        this.parSN.remove(position);
    }

    public void addItem(String sn, String name , String parSn){
        this.devSN.add(sn);
        this.devName.add(name);
        this.parSN.add(parSn);
    }

    /**
     * Shifts later devices up by one; a position equal to the size appends.
     */
    public void addItem(String sn, String name , String parSn , int position){
        this.devSN.add(position , sn);
        this.devName.add(position , name);
        this.parSN.add(position , parSn);
    }

    public String getItemSn(int position){
        return this.devSN.get(position);
    }

    public String getItemName(int position){
        return this.devName.get(position);
    }

    public String getItemparSn(int position){
        return this.parSN.get(position);
    }

    public int getGrpId() {
        return grpId;
    }

    public void setGrpId(int grpId) {
        this.grpId = grpId;
    }

    public String getGrpName() {
        return grpName;
    }

    public void setGrpName(String grpName) {
        this.grpName = grpName;
    }

    /**
     * Returns the live list rather than a copy; GroupAdapter uses its size as the group's device
     * count.
     */
    public List<String> getDevSN() {
        return devSN;
    }

    public void setDevSN(List<String> devSN) {
        this.devSN = devSN;
    }

    public List<String> getDevName() {
        return devName;
    }

    public void setDevName(List<String> devName) {
        this.devName = devName;
    }

    public List<String> getParSN() {
        return parSN;
    }

    public void setParSN(List<String> parSN) {
        this.parSN = parSN;
    }

}
