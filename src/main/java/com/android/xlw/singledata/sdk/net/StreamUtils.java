package com.android.xlw.singledata.sdk.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 网络流处理包装类
 *
 */
public class StreamUtils {

    /**
     * 把网络数据流转换为String字符串
     *
     * @param is 网络数据流
     * @return String
     * @throws IOException 读取中断时抛出，不返回不完整的数据
     */
    public static String readStream(InputStream is) throws IOException {
        return readStream(is, "UTF-8");
    }

    /**
     * 将网络数据流转换为字符串
     *
     * @param is      网络数据流
     * @param charset 网络数据流的字符编码
     * @return String
     * @throws IOException 读取中断时抛出，不返回不完整的数据
     */
    public static String readStream(InputStream is, String charset) throws IOException {
        BufferedReader bufferedReader = null;
        String line = "";
        StringBuffer str = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(is, charset));
            while ((line = bufferedReader.readLine()) != null) {
                str.append(line);
            }
        } catch (IOException e) {
            is.close();
            throw e;
        }
        String result = str.toString();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
