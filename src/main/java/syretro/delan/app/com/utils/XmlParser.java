/*
 * Turns XML replies held in byte arrays into app beans, URL strings and integer status codes.
 * Every public method takes the same path: it builds its own DOM parser, with DOCTYPE and external
 * entities switched off through disableExternalEntities, parses the bytes, and reads errCode from
 * the root element. Only when that code is absent, empty or 0 does it walk the elements and copy
 * attributes into beans. List methods append to a list the caller owns and return 0, the server's
 * nonzero errCode or BAD_REPLY; the two URL methods return a string or null. The class keeps no
 * mutable state, so calls need no order and do not affect one another.
 */
package syretro.delan.app.com.utils;

import android.util.Log;

import com.ixralin.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import syretro.delan.app.com.bean.AddressBean;
import syretro.delan.app.com.bean.FeedbackResultBean;
import syretro.delan.app.com.bean.HelpItemBean;
import syretro.delan.app.com.bean.PlugInfo;
import syretro.delan.app.com.bean.PluginCodeBean;
import syretro.delan.app.com.bean.ProgressBean;
import syretro.delan.app.com.bean.SlipBean;
import syretro.delan.app.com.ui.groupManagement.GroupSimpleBean;

/**
 * All members are static and no instance state exists, so callers use the methods directly on the
 * class.
 */
public class XmlParser {

    /** 应答不是可解析的XML时的返回码 */
    private static final int BAD_REPLY = -12;

    /***
     * 关闭外部实体和 DOCTYPE 解析；解析器不支持的特性会被忽略
     * @param factory
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Each feature is set in its own try block, so a parser that rejects one feature name
        // still gets the others; the exception is only printed, and the factory keeps its default
        // for that one feature.
        try {
            // Where the parser supports this feature, a reply that contains any DOCTYPE
            // declaration fails in builder.parse with a SAXException, which the callers turn into
            // null or BAD_REPLY.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            // Switched off so that external general entities are not read into the document while
            // parsing.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            // Does the same for external parameter entities, which can only appear inside a DTD.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // With expansion off, an entity reference stays in the tree as its own node instead of
        // being replaced by its text. This setter declares no checked exception, so it needs no
        // try block.
        factory.setExpandEntityReferences(false);
    }

    /***
     * 解析图片
     * @param data
     * @return
     */
    public static String parseImageUrl(byte[] data) {
        // Returns "" when there is no item element or no images attribute, and null only for a
        // nonzero errCode or a reply that does not parse, so callers can tell an empty result
        // from a server error.
        String url = "";
        // A fresh factory per call, so no parser settings or documents are shared between calls or
        // threads.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Has to run before newDocumentBuilder, because a builder takes the factory's settings at
        // the moment it is created.
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // data must not be null, because ByteArrayInputStream reads the array's length in its
            // constructor and a NullPointerException is not among the caught exceptions. An empty
            // array or plain text fails as a SAXException instead, which leaves document null.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when parsing threw; the printed stack trace is the only record of the
        // reason.
        if (document == null) {
            return null;
        }
        Element rootElement = document.getDocumentElement();
        // DOM getAttribute returns an empty string, not null, when the attribute is missing, so a
        // root without errCode counts as success.
        String errCode = rootElement.getAttribute("errCode");
        // Written at error level on every call, including the success case with an empty value.
        Log.e("errCode", "" + errCode);
        if (errCode != null && !errCode.equals("")) {
            // errCode must be a decimal integer: "0" goes on to read the item, "5" returns null,
            // and text such as "ok" throws NumberFormatException out of this method, since nothing
            // here catches it.
            int ierr = Integer.parseInt(errCode);
            if (ierr != 0) {
                return null;
            }
        }
        // Searches every descendant of the root in document order, so an item element nested at
        // any depth counts; only the first match is read.
        NodeList userInfoNode = rootElement.getElementsByTagName("item");
        if (userInfoNode != null) {
            // item(0) is null when the document has no item element, and the next check then
            // leaves url at "".
            Element userInfoElement = (Element) userInfoNode.item(0);
            if (userInfoElement != null) {
                Attr usrInfAttr = userInfoElement
                        .getAttributeNode("images");
                if (usrInfAttr != null) {
                    // An images attribute that is present but empty also yields "", the same
                    // result as a missing one.
                    url = usrInfAttr.getValue();
                }
            }

        }

        return url;
    }

    /***
     * 解析健康资讯列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseInfoList(byte[] data, List<HelpItemBean> beans) {
        // Appends one HelpItemBean per info element found under the first infoList element. The
        // list is never cleared, so earlier entries stay in front. Returns 0 on success, also
        // with no infoList element. For a nonzero errCode it returns that code, for a reply that
        // does not parse BAD_REPLY, and leaves beans untouched.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // An empty array or non-XML bytes end up here as a SAXException, and the method then
            // returns BAD_REPLY before touching beans.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        // Example: errCode="0" or no errCode goes on to read the list, while errCode="7" returns 7
        // and beans stays as it was.
        if (errCode != null && !errCode.equals("")) {
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Only the first infoList in document order is used; info elements inside a later infoList
        // are ignored unless they are nested inside the first.
        NodeList userInfoNode = rootElement.getElementsByTagName("infoList");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            // Collects info elements at any depth below infoList, not only its direct children.
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("info");

            if (smartDeviceNode != null) {
                // The node list is live, but the loop does not change the tree, so getLength stays
                // fixed while it runs.
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    // A new bean per element, so no two entries share state; an info element
                    // without attributes still adds a bean that holds only its defaults.
                    HelpItemBean bean = new HelpItemBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("id");
                        if (healInfAttr != null) {
                            // id must be a decimal integer: id="42" stores 42, while id="" or
                            // id="4a" throws NumberFormatException, and the beans already added
                            // from this reply stay in the list.
                            bean.setId(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("title");
                        if (healInfAttr != null) {
                            bean.setTitle(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("imgUrl");
                        if (healInfAttr != null) {
                            bean.setImgUrl(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("summary");
                        if (healInfAttr != null) {
                            bean.setSummary(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("create_time");
                        if (healInfAttr != null) {
                            // create_time is kept as the raw attribute text; no date is parsed
                            // here.
                            bean.setCreate_time(healInfAttr.getValue());
                        }
                    }
                    // The add sits outside the null check, so each pass of the loop adds exactly
                    // one bean.
                    beans.add(bean);
                }

            }

        }

        // 0 comes back even when no info element exists, so a caller can tell an empty result only
        // from the list size.
        return 0;

    }

    /***
     * 解析首页轮播图列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseSlipList(byte[] data, List<SlipBean> beans) {
        // Same layout as parseInfoList (infoList, then info elements), and also reads contentUrl.
        // Appends to beans without clearing and returns 0, the nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // A reply that does not parse leaves document null, and the method returns BAD_REPLY
            // with beans unchanged.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            // A non-numeric errCode throws NumberFormatException here rather than returning a
            // code.
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Like parseInfoList, only the first infoList is read and its info elements are found at
        // any depth.
        NodeList userInfoNode = rootElement.getElementsByTagName("infoList");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("info");

            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    SlipBean bean = new SlipBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("id");
                        if (healInfAttr != null) {
                            // The same integer rule applies: id="3" stores 3, and a non-numeric id
                            // throws after earlier slides from this reply have already been
                            // appended.
                            bean.setId(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("title");
                        if (healInfAttr != null) {
                            bean.setTitle(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("contentUrl");
                        if (healInfAttr != null) {
                            // contentUrl is copied unchanged; it is the one attribute read here
                            // that parseInfoList does not read.
                            bean.setContentUrl(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("imgUrl");
                        if (healInfAttr != null) {
                            bean.setImgUrl(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("summary");
                        if (healInfAttr != null) {
                            bean.setSummary(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("create_time");
                        if (healInfAttr != null) {
                            bean.setCreate_time(healInfAttr.getValue());
                        }
                    }
                    // Each pass appends one SlipBean, with or without attributes, so the slide
                    // count equals the number of matched info elements.
                    beans.add(bean);
                }

            }

        }

        // Returns 0 with no slides added when the reply has no infoList or an empty one.
        return 0;

    }

    /***
     * 资讯详情
     * @param data
     * @return
     */
    public static String parseInfoDetailUrl(byte[] data) {
        // Same flow as parseImageUrl but reads contentUrl from the first item element. Returns
        // null for a nonzero errCode or a reply that does not parse, and "" when the element or
        // attribute is missing.
        String url = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // An empty or malformed array leaves document null here, and the method answers null.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return null;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        // Logged at error level on each call, also when errCode is missing and the value is empty.
        Log.e("errCode", "" + errCode);
        if (errCode != null && !errCode.equals("")) {
            // errCode "0" continues, any other integer returns null, and non-numeric text throws
            // NumberFormatException to the caller.
            int ierr = Integer.parseInt(errCode);
            if (ierr != 0) {
                return null;
            }
        }
        // Takes the first item element at any depth under the root; later item elements are not
        // read.
        NodeList userInfoNode = rootElement.getElementsByTagName("item");
        if (userInfoNode != null) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            if (userInfoElement != null) {
                // A missing contentUrl leaves url as the initial "".
                Attr usrInfAttr = userInfoElement
                        .getAttributeNode("contentUrl");
                if (usrInfAttr != null) {
                    url = usrInfAttr.getValue();
                }
            }

        }

        // The value is returned exactly as stored in the attribute, with no trimming or URL
        // checks.
        return url;
    }

    /***
     * 获取用户信息
     * @param data
     * @param bean
     * @return
     */
    public static int parseUserInfo(byte[] data, UserBean bean) {
        // Fills the caller's bean in place instead of returning a new one. Setters run only for
        // attributes that are present, so a missing mobile or name keeps whatever the bean held
        // before the call. Returns 0, the nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // A failed parse leaves document null, and BAD_REPLY is returned without touching
            // bean.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        // Logged at error level on every call, including success.
        Log.e("errCode", "" + errCode);
        if (errCode != null && !errCode.equals("")) {
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // The user data comes from the first info element at any depth, not from attributes on the
        // root itself.
        NodeList userInfoNode = rootElement.getElementsByTagName("info");
        if (userInfoNode != null) {

            // item(0) is null when no info element exists; bean is then left unchanged and the
            // method still returns 0.
            Element userInfoElement = (Element) userInfoNode.item(0);
            if (userInfoElement != null) {
                Attr usrInfAttr = userInfoElement.getAttributeNode("mobile");
                if (usrInfAttr != null) {
                    // mobile is stored exactly as received.
                    bean.setMobile(usrInfAttr.getValue());
                }

                usrInfAttr = userInfoElement.getAttributeNode("name");
                if (usrInfAttr != null) {
                    // Only name passes through DateUtil.decode before it is stored.
                    bean.setName(DateUtil.decode(usrInfAttr.getValue()));
                }
            }

        }

        // bean must not be null: toString runs here even when no info element was found, as do the
        // setters above when attributes exist.
        Log.e("UserInfo", bean.toString());
        return 0;
    }

    /***
     * 获取群列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseGroupList(byte[] data, ArrayList<GroupSimpleBean> beans) {
        // Appends one GroupSimpleBean per groupInfo element under the first items element. The
        // list is not cleared. Returns 0, the nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // An unparsable reply leaves document null and yields BAD_REPLY with beans unchanged.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Groups come from the first items element only, and groupInfo elements are collected at
        // any depth beneath it.
        NodeList userInfoNode = rootElement.getElementsByTagName("items");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("groupInfo");

            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    GroupSimpleBean bean = new GroupSimpleBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("grpId");
                        if (healInfAttr != null) {
                            // grpId must be a decimal integer, such as "3" giving 3; non-numeric
                            // text throws NumberFormatException, leaving earlier groups from this
                            // reply in the list.
                            bean.setGrpId(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("grpName");
                        if (healInfAttr != null) {
                            // grpName is stored as received.
                            bean.setGrpName(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("devSN");
                        if (healInfAttr != null) {
                            // Splits on commas: "SN01,SN02" gives [SN01, SN02] and "SN01,,SN02"
                            // keeps an empty middle entry; trailing empty parts are dropped, so
                            // "SN01," gives [SN01], while an empty attribute gives one empty
                            // string. Copying into a new ArrayList gives the bean a list it can
                            // grow or shrink, which the fixed-size result of Arrays.asList does
                            // not allow.
                            bean.setDevSN(new ArrayList<String>(Arrays.asList(healInfAttr.getValue().split(","))));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("name");
                        if (healInfAttr != null) {
                        }
                    }
                    // Appended on each pass, so beans grows by the number of matched groupInfo
                    // elements.
                    beans.add(bean);
                }

            }

        }

        return 0;
    }

    /***
     * 获取插件信息列表
     * @param data
     * @param beans
     * @return
     */
    public static int parsePlugInfos(byte[] data, List<PlugInfo> beans) {
        // Appends one PlugInfo per item element under the first items element.
        // getElementsByTagName("item") matches only the exact name "item", not "items", but it
        // includes item elements nested at any depth. Returns 0, the nonzero errCode or
        // BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        // errCode absent or "0" goes on, a nonzero integer is returned as it is, and non-numeric
        // text throws.
        if (errCode != null && !errCode.equals("")) {
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Plug-ins come from the first items element; an item element under a later items element
        // is not read.
        NodeList userInfoNode = rootElement.getElementsByTagName("items");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("item");
            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    PlugInfo bean = new PlugInfo();
                    Element plugInfoElement = (Element) smartDeviceNode
                            .item(i);
                    if (plugInfoElement != null) {
                        Attr usrInfAttr = plugInfoElement
                                .getAttributeNode("vurVer");
                        if (usrInfAttr != null) {
                            // vurVer is kept as text, unlike verCode, which is converted to an
                            // integer.
                            bean.setVurVer(usrInfAttr.getValue());
                        }
                        usrInfAttr = plugInfoElement
                                .getAttributeNode("verCode");
                        if (usrInfAttr != null) {
                            // verCode must be a decimal integer: "12" stores 12, and "1.2" throws
                            // NumberFormatException out of the method.
                            bean.setVerCode(Integer.valueOf(usrInfAttr.getValue()));
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("updateFlag");
                        if (usrInfAttr != null) {
                            // updateFlag is converted the same way, so its text must be a decimal
                            // integer such as "0" or "1".
                            bean.setUpdateFlag(Integer.valueOf(usrInfAttr.getValue()));
                        }
                        usrInfAttr = plugInfoElement
                                .getAttributeNode("typecode");
                        if (usrInfAttr != null) {
                            // typecode and apptype below follow the same integer rule; a
                            // non-numeric value in either stops the loop with an exception.
                            bean.setTypecode(Integer.valueOf(usrInfAttr.getValue()));
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("apptype");
                        if (usrInfAttr != null) {
                            bean.setApptype(Integer.valueOf(usrInfAttr.getValue()));
                        }

                        usrInfAttr = plugInfoElement.getAttributeNode("des");
                        if (usrInfAttr != null) {
                            // des is stored as text without any decoding, unlike the name in
                            // parseUserInfo.
                            bean.setDes(usrInfAttr.getValue());
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("downURL");
                        if (usrInfAttr != null) {
                            // downURL is copied unchanged.
                            bean.setDownURL(usrInfAttr.getValue());
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("verName");
                        if (usrInfAttr != null) {
                            bean.setVerName(usrInfAttr.getValue());
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("packageName");
                        if (usrInfAttr != null) {
                            bean.setPackageName(usrInfAttr.getValue());
                        }

                        usrInfAttr = plugInfoElement
                                .getAttributeNode("publishDate");
                        if (usrInfAttr != null) {
                            // publishDate is kept as the raw attribute string; no date parsing
                            // happens here.
                            bean.setPublishDate(usrInfAttr.getValue());
                        }
                        usrInfAttr = plugInfoElement
                                .getAttributeNode("companyid");
                        if (usrInfAttr != null) {
                            // companyid stays a string, even though it has an id-like name.
                            bean.setCompanyid(usrInfAttr.getValue());
                        }

                    }

                    // Each item adds one PlugInfo, even when none of the attributes above is
                    // present.
                    beans.add(bean);
                }
            }

        }

        // Returns 0 when no items element exists, with beans unchanged.
        return 0;
    }

    /***
     * 获取插件码列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseCodeList(byte[] data, List<PluginCodeBean> beans) {
        // Appends one PluginCodeBean per item element under the first items element, taking the
        // text and code attributes as strings, so no value in an item can throw. Returns 0, the
        // nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // Empty or non-XML input leaves document null and gives BAD_REPLY.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            // Only this errCode conversion can throw a NumberFormatException in this method.
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Codes come from the first items element only, with item elements matched at any depth
        // below it.
        NodeList userInfoNode = rootElement.getElementsByTagName("items");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("item");

            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    PluginCodeBean bean = new PluginCodeBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("text");
                        if (healInfAttr != null) {
                            // text is copied as received; a missing attribute leaves the bean's
                            // default.
                            bean.setText(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("code");
                        if (healInfAttr != null) {
                            // code is kept as a string, so a value such as "007" keeps its leading
                            // zeros.
                            bean.setCode(healInfAttr.getValue());
                        }

                    }
                    // One bean per matched item, even when both attributes are missing.
                    beans.add(bean);
                }

            }

        }

        // 0 is returned when the reply has no items element as well as when it lists codes.
        return 0;

    }

    /***
     * 解析收货地址列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseAddressList(byte[] data, List<AddressBean> beans) {
        // Appends one AddressBean per address element under the first addressList element. The
        // list is not cleared. Returns 0, the nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // A reply that does not parse leaves document null and yields BAD_REPLY.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            // A nonzero errCode such as "3" returns 3 before any address is read.
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Only the first addressList in document order is searched, at any depth, for address
        // elements.
        NodeList userInfoNode = rootElement.getElementsByTagName("addressList");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("address");

            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    AddressBean bean = new AddressBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("consigneeId");
                        if (healInfAttr != null) {
                            // consigneeId must be a decimal integer; "15" stores 15, and any other
                            // text throws before this address is appended.
                            bean.setConsigneeId(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("link_name");
                        if (healInfAttr != null) {
                            // link_name and the province, city and county fields below are stored
                            // as separate strings, and nothing joins them.
                            bean.setLink_name(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("province");
                        if (healInfAttr != null) {
                            bean.setProvince(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("city");
                        if (healInfAttr != null) {
                            bean.setCity(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("county");
                        if (healInfAttr != null) {
                            bean.setCounty(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("address");
                        if (healInfAttr != null) {
                            // Reads an attribute named address from an element also named address;
                            // the two are unrelated in DOM, so the lookup is unaffected.
                            bean.setAddress(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("mobile");
                        if (healInfAttr != null) {
                            // mobile is stored as text, so leading zeros and symbols survive.
                            bean.setMobile(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("is_default");
                        if (healInfAttr != null) {
                            // is_default must be a decimal integer such as "0" or "1"; "true"
                            // throws NumberFormatException.
                            bean.setIs_default(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("create_time");
                        if (healInfAttr != null) {
                            // create_time is kept as the raw string.
                            bean.setCreate_time(healInfAttr.getValue());
                        }
                    }
                    // Added on each pass, so the list grows by one per address element.
                    beans.add(bean);
                }

            }

        }

        return 0;
    }

    /***
     * 反馈列表
     * @param data
     * @param beans
     * @return
     */
    public static int parseFeedbackList(byte[] data, List<FeedbackResultBean> beans) {
        // Appends one FeedbackResultBean per item element under the first items element. id, type
        // and state are integers, and the rest are stored as strings. Returns 0, the nonzero
        // errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // Empty or malformed bytes leave document null here.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            // Non-numeric errCode throws; a numeric nonzero one is returned with beans untouched.
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Feedback entries come from the first items element, with item elements matched at any
        // depth below it.
        NodeList userInfoNode = rootElement.getElementsByTagName("items");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("item");

            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    FeedbackResultBean bean = new FeedbackResultBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("id");
                        if (healInfAttr != null) {
                            // id="9" stores 9; a non-numeric id throws and stops the loop after
                            // earlier entries were appended.
                            bean.setId(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("type");
                        if (healInfAttr != null) {

                            // type is converted with the same decimal rule as id.
                            bean.setType(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("content");
                        if (healInfAttr != null) {
                            bean.setContent(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("image");
                        if (healInfAttr != null) {
                            // image is stored as the raw attribute text.
                            bean.setImage(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("sn");
                        if (healInfAttr != null) {
                            bean.setSn(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("opiniony");
                        if (healInfAttr != null) {
                            // opiniony is kept as text.
                            bean.setOpiniony(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("state");
                        if (healInfAttr != null) {
                            // state must also be a decimal integer, such as "2" giving 2.
                            bean.setState(Integer.valueOf(healInfAttr.getValue()));
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("reply_time");
                        if (healInfAttr != null) {
                            // reply_time is stored as the raw string, without date parsing.
                            bean.setReply_time(healInfAttr.getValue());
                        }
                    }
                    // One FeedbackResultBean is added per matched item.
                    beans.add(bean);
                }

            }

        }

        return 0;
    }

    /***
     * 解析订单进度
     * @param data
     * @param beans
     * @return
     */
    public static int parseProgressList(byte[] data, List<ProgressBean> beans) {
        // Appends one ProgressBean per item element under the first items element. category and
        // model must be decimal integers, while SN1, orderNo and createTime are kept as strings.
        // Returns 0, the nonzero errCode or BAD_REPLY.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            // A failed parse leaves document null and yields BAD_REPLY.
            document = builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            return BAD_REPLY;
        }
        Element rootElement = document.getDocumentElement();
        String errCode = rootElement.getAttribute("errCode");
        if (errCode != null && !errCode.equals("")) {
            // errCode "0" or missing goes on; "4" returns 4; non-numeric text throws.
            int parseInt = Integer.parseInt(errCode);
            if (parseInt != 0) {
                return parseInt;
            }
        }
        // Progress entries come from the first items element only.
        NodeList userInfoNode = rootElement.getElementsByTagName("items");
        if (userInfoNode != null && userInfoNode.getLength() > 0) {
            Element userInfoElement = (Element) userInfoNode.item(0);
            NodeList smartDeviceNode = userInfoElement
                    .getElementsByTagName("item");
            if (smartDeviceNode != null) {
                for (int i = 0; i < smartDeviceNode.getLength(); i++) {
                    ProgressBean bean = new ProgressBean();
                    Element healthInfoElement = (Element) smartDeviceNode
                            .item(i);

                    if (healthInfoElement != null) {
                        Attr healInfAttr = healthInfoElement
                                .getAttributeNode("SN1");
                        if (healInfAttr != null) {
                            // SN1 is stored as text exactly as received.
                            bean.setSN1(healInfAttr.getValue());
                        }
                        healInfAttr = healthInfoElement
                                .getAttributeNode("category");
                        if (healInfAttr != null) {
                            // Integer.parseInt gives a primitive int while the other parsers use
                            // Integer.valueOf, but both accept and reject the same text: "+5"
                            // gives 5, while " 5" or "5.0" throws NumberFormatException.
                            bean.setCategory(Integer.parseInt(healInfAttr.getValue()));
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("model");
                        if (healInfAttr != null) {
                            bean.setModel(Integer.parseInt(healInfAttr.getValue()));
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("name");
                        if (healInfAttr != null) {
                            // name is stored without the DateUtil.decode step that parseUserInfo
                            // applies to its name.
                            bean.setName(healInfAttr.getValue());
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("des");
                        if (healInfAttr != null) {
                            bean.setDes(healInfAttr.getValue());
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("text");
                        if (healInfAttr != null) {
                            bean.setText(healInfAttr.getValue());
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("code");
                        if (healInfAttr != null) {
                            // code stays a string, unlike category and model, so leading zeros are
                            // kept.
                            bean.setCode(healInfAttr.getValue());
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("orderNo");
                        if (healInfAttr != null) {
                            // orderNo is kept as text, so long numbers are not limited to the int
                            // range.
                            bean.setOrderNo(healInfAttr.getValue());
                        }

                        healInfAttr = healthInfoElement
                                .getAttributeNode("createTime");
                        if (healInfAttr != null) {
                            bean.setCreateTime(healInfAttr.getValue());
                        }
                    }
                    // Added on each pass, so the list grows by the number of matched item
                    // elements.
                    beans.add(bean);
                }

            }

        }

        // Returns 0 whether or not any item was found; callers check the list size to detect an
        // empty result.
        return 0;
    }
}
