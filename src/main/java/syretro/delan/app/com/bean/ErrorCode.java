/*
 * Holds the error-code table as a list of code and text pairs. XmlErrorCodeParser fills it, and
 * MyApplication stores it in Common.errors.
 */
package syretro.delan.app.com.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误码表，由 ErrorCodeParser 从应用自带的表中读出
 */
public class ErrorCode {

    /**
     * Starts empty, so a fresh ErrorCode serialises to an empty table.
     */
    private List<ErrorInfo> error = new ArrayList<ErrorInfo>();

    /**
     * Never null: a null list is replaced by an empty one.
     */
    public List<ErrorInfo> getError() {
        // Returns the live list, so a caller's additions change this table.
        return error;
    }

    public void setError(List<ErrorInfo> error) {
        this.error = error != null ? error : new ArrayList<ErrorInfo>();
    }

    /**
     * 一条错误码及其提示文字；code 为十进制字符串，如 "1002"
     */
    public static class ErrorInfo {

        /**
         * Kept as text, so "1002" and "01002" count as different codes.
         */
        private String code;
        private String text;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
