/*
 * Provides two stateless string helpers: an MD5 digest written as lowercase hex, and a random UUID
 * with its dashes removed.
 */
package app.net;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HashUtils {
    /**
     * 计算指定value值的MD5散列
     *
     * @param value 原始值
     * @return 原始值的MD5散列值（十六进制字符串）
     */
    public static String md5(String value) {
        // Null and empty input both return the empty string, which a missing MD5 provider also
        // returns, so callers cannot tell these cases apart.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] array = messageDigest.digest(value.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte item : array) {
                // Masking with 0xFF makes the byte unsigned, and the zero pad keeps two digits per
                // byte, so 0x0A becomes "0a" and the result is 32 characters long.
                String tempStr = Integer.toHexString(item & 0xFF);
                if (tempStr.length() == 1) {
                    tempStr = "0" + tempStr;
                }
                sb.append(tempStr);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成没有`-`的UUID
     *
     * @return UUID串
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();

        return uuid.replace("-", "");
    }
}
