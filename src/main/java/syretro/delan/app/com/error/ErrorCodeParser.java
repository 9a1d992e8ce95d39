package syretro.delan.app.com.error;

import java.io.InputStream;

import syretro.delan.app.com.bean.ErrorCode;

/**
 * 错误码解析类
 */
public interface ErrorCodeParser {
    /**
     * 将输入流解析成ErrorCode
     */
     ErrorCode parse(InputStream is) throws Exception;

    /**
     * 将输入的ErrorCode序列化
     */
    String serialize(ErrorCode errorCode) throws Exception;

}
