// Stand-in for the platform host's (kd.bos) JSON helper, through fastjson.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj);
    }
}
