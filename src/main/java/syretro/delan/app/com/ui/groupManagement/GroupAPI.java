/*
 * Keeps a shared, static snapshot of device groups and sends group edits to the server through the
 * SDK. Every request method shows a progress dialog, calls `commonSend` on the "/v2/dev/group"
 * endpoint with a `funName`, and reports the return code back to the activity through
 * `setHandlerCallBack` under one of the integer codes. `obtainGroupList` rebuilds
 * `groupSimpleBeans` from the server reply and appends a synthetic ungrouped entry, so the last
 * element is always that entry once a list has loaded. The static helpers read that snapshot,
 * together with the parallel `isShown` flags and `DeviceAPI.devList`, to build list rows,
 * serialized payloads and per-group device lists.
 */
package syretro.delan.app.com.ui.groupManagement;

import android.text.TextUtils;
import android.util.Log;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.Encrypt.Base64;
import com.ixralin.bean.SmartAppliance;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.utils.XmlParser;

public class GroupAPI {
    /**
     * Message codes passed to `setHandlerCallBack` so the activity's handler can tell which
     * request finished.
     */
    public static final int AddGroup = 20001;
    public static final int DeleteGroup = 20002;
    public static final int ModifyGroup = 20003;
    public static final int AddDevice = 20004;
    public static final int DeleteDevice = 20005;
    public static final int ClearDevice = 20006;
    public static final int ObtainGroupList = 20007;
    private DeLanSDK sdk;
    private BaseActivity mActivity;
    /**
     * Shared by all instances; after a successful list load its last element is the ungrouped
     * entry built by `getNoGroup`, which is why several loops stop at size() - 1.
     */
    public static ArrayList<GroupSimpleBean> groupSimpleBeans;
    /**
     * Expanded/collapsed flag per entry of `groupSimpleBeans`, index for index; null means the
     * flags must be rebuilt on the next list load.
     */
    public static ArrayList<Boolean> isShown;

    public GroupAPI(BaseActivity activity) {
        mActivity = activity;
        sdk = activity.sdk;
        // The list is created only once and then reused, so a new instance keeps whatever an
        // earlier instance loaded.
        if (groupSimpleBeans == null) {
            groupSimpleBeans = new ArrayList<>();
        }
    }

    /**
     * Flattens the groups into list rows: a type-1 header for every group, followed by type-0
     * device rows only when that group's `isShown` flag is true. For example, two groups where
     * only the second is expanded and holds two devices give rows header0, header1, dev1.0,
     * dev1.1. `isShown` must be non-null and at least as long as `groupSimpleBeans`, which
     * `obtainGroupList` ensures.
     */
    public static ArrayList<GroupBean> getData() {
        ArrayList<GroupBean> groupBeans = new ArrayList<>();
        for (int i = 0; i < groupSimpleBeans.size(); i++) {
            GroupSimpleBean simpleBean = groupSimpleBeans.get(i);
            groupBeans.add(new GroupBean(1, simpleBean.getGrpName(), "", "", i));
            if (isShown.get(i)) {
                List<String> devName = simpleBean.getDevName();
                List<String> devSN = simpleBean.getDevSN();
                List<String> parSN = simpleBean.getParSN();
                for (int j = 0; j < devName.size(); j++) {
                    // `devName`, `devSN` and `parSN` are read at the same index j, so they must
                    // stay the same length.
                    groupBeans.add(new GroupBean(0, devName.get(j), devSN.get(j), parSN.get(j), i, j));
                }
            }
        }
        return groupBeans;
    }

    public static List<String> getGroupName() {
        List<String> names = new ArrayList<>();
        // Stops one short, so the ungrouped entry's name is left out.
        for (int i = 0; i < groupSimpleBeans.size() - 1; i++) {
            names.add(groupSimpleBeans.get(i).getGrpName());
        }
        return names;
    }

    public void addGroup(String name) {
        String uri = "/v2/dev/group";
        String funName = "addGroup";
        HashMap<String, Object> parMap = new HashMap<>();
        parMap.put("name", name);
        mActivity.showProgressDialog(mActivity.getString(R.string.group_edit_add));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {

            @Override
            public void success(int retCode, ResponseObject param) {
                // Setting the flags to null forces `obtainGroupList` to rebuild them, because the
                // group count changes after an add.
                isShown = null;
                mActivity.setHandlerCallBack(AddGroup, retCode);
            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(AddGroup, retCode);
            }
        });
    }

    public void deleteGroup(int grpId) {
        String uri = "/v2/dev/group";
        String funName = "deleteGroup";
        HashMap<String, Object> parMap = new HashMap<>();
        parMap.put("grpId", grpId);
        mActivity.showProgressDialog(mActivity.getString(R.string.group_delete_group));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {

            @Override
            public void success(int retCode, ResponseObject param) {
                mActivity.setHandlerCallBack(DeleteGroup, retCode);
                // A delete also changes the group count, so the flags are dropped for rebuilding.
                isShown = null;
            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(DeleteGroup, retCode);
            }
        });
    }

    public void modifyGroup(int grpId, String name) {
        String uri = "/v2/dev/group";
        String funName = "modifyGroup";
        HashMap<String, Object> parMap = new HashMap<>();
        parMap.put("grpId", grpId);
        parMap.put("name", name);
        mActivity.showProgressDialog(mActivity.getString(R.string.group_modify_group));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {

            @Override
            public void success(int retCode, ResponseObject param) {
                mActivity.setHandlerCallBack(ModifyGroup, retCode);

            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(ModifyGroup, retCode);
            }
        });
    }

    public void addDevice(int grpId, String devSN, String subSN) {
        String uri = "/v2/dev/group";
        String funName = "addMember";
        HashMap<String, Object> parMap = new HashMap<>();
        parMap.put("grpId", grpId);
        parMap.put("devSN", devSN);
        parMap.put("subSN", subSN);
        mActivity.showProgressDialog(mActivity.getString(R.string.group_add_device));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int retCode, ResponseObject param) {
                // The result is reported under the `ModifyGroup` code, not `AddDevice`, so the
                // handler treats it like a modify.
                mActivity.setHandlerCallBack(ModifyGroup, retCode);
            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(ModifyGroup, retCode);
            }
        });
    }

    public void modifyDevice() {
        String uri = "/v2/dev/group";
        String funName = "modifyMember";
        HashMap<String, Object> parMap = new HashMap<>();
        // The comma-separated "grpId#devSN#parSN" string from `getGroupData` is Base64-encoded
        // from the platform-default charset bytes. An empty snapshot sends an empty "info"
        // instead.
        String data = getGroupData();
        byte[] dataBase;
        if (!TextUtils.isEmpty(getGroupData())) {
            dataBase = data.getBytes();
            parMap.put("info", Base64.encode(dataBase));
        } else {
            parMap.put("info", "");
        }
        mActivity.showProgressDialog(mActivity.getString(R.string.group_modify_commit));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int retCode, ResponseObject param) {
                // Also reported under `ModifyGroup`.
                mActivity.setHandlerCallBack(ModifyGroup, retCode);
            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(ModifyGroup, retCode);
            }
        });
    }

    public void obtainGroupList() {
        obtainGroupList(false);
    }

    public void obtainGroupList(final boolean isCloseDia) {
        String uri = "/v2/dev/group";
        String funName = "listGroup";
        HashMap<String, Object> parMap = new HashMap<>();
        mActivity.showProgressDialog(mActivity.getString(R.string.group_obtain_group));
        sdk.commonSend(uri, funName, "", parMap, null, new ResponseMethod<ResponseObject>() {

            @Override
            public void success(int retCode, ResponseObject param) {
                // The raw reply is logged before parsing.
                Log.e("listGroup", new String(param.retData));
                // Clearing first means `getNoGroup`, called next, sees only the freshly parsed
                // groups and not an old ungrouped entry.
                groupSimpleBeans.clear();
                XmlParser.parseGroupList(param.retData, groupSimpleBeans);
                groupSimpleBeans.add(getNoGroup());
                //重新获取列表重置flag
                if (isShown == null || isShown.size() != groupSimpleBeans.size()) {
                    isShown = new ArrayList<>();
                    for (int i = 0; i < groupSimpleBeans.size(); ++i) {
                        isShown.add(false);
                    }
                }
                // The extra argument is 1 when the caller asked for the dialog to close and 0
                // otherwise. The failure path sends no extra argument.
                mActivity.setHandlerCallBack(ObtainGroupList, retCode, isCloseDia ? 1 : 0);
            }

            @Override
            public void failure(int retCode) {
                mActivity.setHandlerCallBack(ObtainGroupList, retCode);
            }
        });
    }

    /**
     * Builds "grpId#devSN#parSN" for each device of each real group, comma-separated. For example,
     * group 5 with devices A (parent P) and B (parent Q) gives "5#A#P,5#B#Q". If no group has
     * devices, the result is "".
     */
    public static String getGroupData() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < groupSimpleBeans.size() - 1; i++) {
            GroupSimpleBean bean = groupSimpleBeans.get(i);
            if (bean.getDevSN().size() != 0) {
                List<String> snList = bean.getDevSN();
                List<String> parSnList = bean.getParSN();
                for (int j = 0; j < snList.size(); ++j) {
                    builder.append(bean.getGrpId()).append("#").append(snList.get(j)).append("#").append(parSnList.get(j)).append(",");
                }
            }
        }
        // Removes the trailing comma left by the last appended record.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        Log.e("GroupAPI", builder.toString());
        return builder.toString();
    }

    /**
     * Builds an XML `request` with `funName` "modifyMember" and one `record` per real group. The
     * `params` element is added only when the snapshot is non-empty. If building fails, the stack
     * trace is printed and "" is returned.
     */
    public static String packageGroupData() {
        String xmlContent = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element request = doc.createElement("request");
            request.setAttribute("funName", "modifyMember");
            if (groupSimpleBeans.size() > 0) {
                Element params = doc.createElement("params");
                Element list = doc.createElement("list");
                for (int i = 0; i < groupSimpleBeans.size() - 1; i++) {
                    List<String> snList = groupSimpleBeans.get(i).getDevSN();
                    Element record = doc.createElement("record");
                    StringBuilder stringBuffer = new StringBuilder();
                    // Serials are concatenated with no separator, and the same string is used for
                    // both `devSN` and `subSN`.
                    for (int j = 0; j < snList.size(); j++) {
                        stringBuffer.append(snList.get(j));
                    }
                    record.setAttribute("grpId", Integer.toString(groupSimpleBeans.get(i).getGrpId()));
                    record.setAttribute("devSN", stringBuffer.toString());
                    record.setAttribute("subSN", stringBuffer.toString());
                    list.appendChild(record);
                }
                params.appendChild(list);
                request.appendChild(params);
            }
            doc.appendChild(request);
            StringWriter sw = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, new StreamResult(sw));
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            Log.e("GroupAPI", "packageParmasData:" + sw.toString());
            xmlContent = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlContent;
    }

    /**
     * Returns the devices of the group at `position` by matching each serial against
     * `DeviceAPI.devList.devSerial`, in the group's serial order. A serial with no match adds
     * nothing.
     */
    public static ArrayList<SmartAppliance> getGroupItemDevice(int position) {
        ArrayList<SmartAppliance> smartAppliances = new ArrayList<>();
        List<String> snList = groupSimpleBeans.get(position).getDevSN();
        for (int i = 0; i < snList.size(); i++) {
            for (int j = 0; j < DeviceAPI.devList.size(); j++) {
                if (snList.get(i).equals(DeviceAPI.devList.get(j).devSerial)) {
                    smartAppliances.add(DeviceAPI.devList.get(j));
                }
            }
        }
        return smartAppliances;
    }

    /**
     * Must run after parsing and before the ungrouped entry is appended, because it both prunes
     * the parsed groups and collects devices that no group claims.
     */
    public GroupSimpleBean getNoGroup() {
        //已经删除的设备清理
        for (int i = 0; i < GroupAPI.groupSimpleBeans.size(); i++) {
            List<String> devSn = GroupAPI.groupSimpleBeans.get(i).getDevSN();
            List<String> devName = GroupAPI.groupSimpleBeans.get(i).getDevName();
            List<String> parSn = GroupAPI.groupSimpleBeans.get(i).getParSN();

            // For each serial still present in `devList`, its name and parent serial are appended.
            // Serials that are gone are removed.
            for (int j = 0; j < devSn.size(); j++) {
                boolean haveDevice = false;
                for (int k = 0; k < DeviceAPI.devList.size(); k++) {
                    if (devSn.get(j).equals(DeviceAPI.devList.get(k).devSerial)) {
                        haveDevice = true;
                        devName.add(DeviceAPI.devList.get(k).devName);
                        parSn.add(DeviceAPI.devList.get(k).devParent);
                        break;
                    }
                }
                if (!haveDevice) {
                    devSn.remove(j);
                    // Steps back after a removal so the element that shifted into slot j is
                    // checked too.
                    j--;
                }
            }
        }
        GroupSimpleBean bean = new GroupSimpleBean();
        bean.setGrpName("未分组");
        // An id of 0 marks the ungrouped entry.
        bean.setGrpId(0);
        // Any device whose serial appears in no parsed group goes into the ungrouped entry, with
        // its name, serial and parent kept at matching indices.
        for (int i = 0; i < DeviceAPI.devList.size(); i++) {
            boolean flag = false;
            for (int j = 0; j < groupSimpleBeans.size(); j++) {
                List<String> devSn = groupSimpleBeans.get(j).getDevSN();
                for (int k = 0; k < devSn.size(); k++) {
                    if (DeviceAPI.devList.get(i).devSerial.equals(devSn.get(k))) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
            if (!flag) {
                bean.getDevName().add(DeviceAPI.devList.get(i).devName);
                bean.getDevSN().add(DeviceAPI.devList.get(i).devSerial);
                bean.getParSN().add(DeviceAPI.devList.get(i).devParent);
            }
        }
        return bean;
    }
}
