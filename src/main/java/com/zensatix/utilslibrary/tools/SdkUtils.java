/*
 * Static helper that turns a byte array into upper-case hex text, two digits per byte.
 */
package com.zensatix.utilslibrary.tools;

public class SdkUtils {

    /**
     * 字节数组转十六进制字符串，如 {0x01, (byte) 0xFE} 得 "01FE"；null 得 ""。
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // The mask turns a negative byte such as (byte) 0xFE into 254, so it prints as FE.
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
