/*
 * Reads and writes the error-code table as XML. parse builds an ErrorCode from every error element
 * under the root element. serialize writes one self-closing error element per entry, in list
 * order, so its output has the shape parse reads.
 */
package syretro.delan.app.com.error;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import syretro.delan.app.com.bean.ErrorCode;

/**
 * 错误码表: &lt;errors&gt;&lt;error code="1005" text="密码错误"/&gt;...&lt;/errors&gt;
 */
public class XmlErrorCodeParser implements ErrorCodeParser {

    @Override
    public ErrorCode parse(InputStream is) throws Exception {
        // getElementsByTagName searches all descendants, so error elements at any depth are
        // collected, in document order.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                .getDocumentElement().getElementsByTagName("error");
        List<ErrorCode.ErrorInfo> list = new ArrayList<ErrorCode.ErrorInfo>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            ErrorCode.ErrorInfo info = new ErrorCode.ErrorInfo();
            // In DOM, getAttribute returns an empty string for an absent attribute, so an entry
            // missing code or text stores "" rather than null.
            info.setCode(e.getAttribute("code"));
            info.setText(e.getAttribute("text"));
            list.add(info);
        }
        ErrorCode errorCode = new ErrorCode();
        errorCode.setError(list);
        return errorCode;
    }

    @Override
    public String serialize(ErrorCode errorCode) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<errors>\n");
        for (ErrorCode.ErrorInfo info : errorCode.getError()) {
            // Both values are escaped because they sit inside double quotes. For example, a text
            // of a"b is written as a&quot;b.
            sb.append("    <error code=\"").append(escape(info.getCode())).append("\" text=\"").append(escape(info.getText())).append("\"/>\n");
        }
        return sb.append("</errors>\n").toString();
    }

    private static String escape(String s) {
        // The ampersand is replaced first, so the & inside the inserted entities is not escaped
        // again: "<" becomes "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
