/*
 * Returns the MD5 digest of a string's bytes in the platform default charset, as lowercase
 * hexadecimal.
 */
package co.pelvozo.pay.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {


    /**
     * 获取字符串的 md5 通常32位
     *
     * @param plainText
     * @return
     */
    public static String md5(String plainText) {
        String value = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so negatives get 256 added: -1 becomes 255 and prints "ff".
                // Values below 16 get a leading zero, so 10 prints "0a" and every byte takes two
                // characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            value = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return value;
    }
}
