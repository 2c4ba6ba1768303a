/*
 * Encrypts and decrypts strings with AES, using either a built-in default key or one the caller
 * supplies. Ciphertext travels as Base64 text. Any failure is printed and returned as null rather
 * than thrown.
 */
package co.pelvozo.pay.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    //密钥
    private static byte[] key = Base64.decode("HuXqJSPSIpC/jMjBo2RoWw==", Base64.DEFAULT);
    /**
     * 解密
     */
    public static String decrypt(String data){
        return decrypt(data, key);
    }

    /**
     * 解密
     */
    public static String decrypt(String data, byte[] key){
        try {
            // Malformed Base64, a key of unsupported length and a padding check that fails all end
            // in the catch below.
            byte[] arrB = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptB = cipher.doFinal(arrB);
            return new String(decryptB, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加密
     */
    public static String encrypt(String data){
        return encrypt(data, key);
    }

    /**
     * 加密
     */
    public static String encrypt(String data, byte[] key){
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            // 初始化Cipher对象，设置为加密模式
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] b = cipher.doFinal(data.getBytes());
            // With Base64.DEFAULT the output is wrapped with line breaks, and the decode call in
            // decrypt accepts these.
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
