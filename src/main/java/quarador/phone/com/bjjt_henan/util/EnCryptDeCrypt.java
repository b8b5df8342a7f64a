/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. getInstance lazily creates one shared instance. Its no-argument
 * constructor builds the key and IV through the String constructor and copies the results across.
 * EnCrypt and deCrypt both re-initialise the single shared Cipher before each use, with the key
 * material set at construction.
 */
package quarador.phone.com.bjjt_henan.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密解密工具
 */
public class EnCryptDeCrypt {
    private String key;
    private Cipher cipher;
    private IvParameterSpec iv;
    private DESKeySpec desKeySpec;
    private SecretKeyFactory keyFactory;
    private SecretKey secretKey;

    private static EnCryptDeCrypt mEnCryptDeCrypt = null; // 实例化单例对象

    // 单例模式 静态方法返回对象的实例
    public static EnCryptDeCrypt getInstance() {
        // The value is checked once without the lock and again inside it, so callers contend for
        // the lock only until the instance exists.
        if (mEnCryptDeCrypt == null) {
            synchronized (EnCryptDeCrypt.class) {

                if (mEnCryptDeCrypt == null) {
                    mEnCryptDeCrypt = new EnCryptDeCrypt();
                }
            }

        }
        return mEnCryptDeCrypt;
    }

    /**
     * 构造函数
     */
    public EnCryptDeCrypt() {
        String defaultKey = "CHANGEME";
        // 临时实例负责初始化 cipher、secretKey 和 iv，再复制到本实例
        EnCryptDeCrypt init = new EnCryptDeCrypt(defaultKey);
        key = init.key;
        cipher = init.cipher;
        desKeySpec = init.desKeySpec;
        keyFactory = init.keyFactory;
        secretKey = init.secretKey;
        iv = init.iv;
    }

    /**
     * 构造函数
     *
     * @param cuskey
     */
    public EnCryptDeCrypt(String cuskey) {
        try {
            // The key's UTF-8 bytes serve as both the DES key and the IV. A key shorter than 8
            // bytes fails here and leaves secretKey and iv null. A longer one makes cipher.init
            // reject the IV, because DES in CBC mode needs exactly 8 bytes. Either way, encryption
            // then fails.
            key = cuskey;
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
            keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(desKeySpec);
            iv = new IvParameterSpec(key.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密
     *
     * @param message
     * @return
     * @throws Exception
     */
    public String EnCrypt(String message) throws Exception {
        String mDESMsg = null;
        try {
            // Re-initialising with the same key and IV resets the cipher on every call, so the
            // same message always gives the same Base64 output.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] plainTextBytes = message.getBytes("UTF-8");
            System.out.println(plainTextBytes.toString());
            byte[] buf = cipher.doFinal(plainTextBytes);
            System.out.println(buf.toString());
            BASE64Encoder base64Encoder = new BASE64Encoder();
            mDESMsg = base64Encoder.encode(buf);
        } catch (Exception e) {
            throw e;
        }
        return mDESMsg;
    }

    /**
     * 解密
     *
     * @param message
     * @return
     * @throws Exception
     */
    public String deCrypt(String message) throws Exception {

        String deCryptMsg = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // A null result from getFromBASE64 makes doFinal throw, and that exception reaches the
            // caller.
            byte[] buf = getFromBASE64(message);
            byte[] retByte = cipher.doFinal(buf);
            // Decodes with the platform default charset; EnCrypt encoded the text as UTF-8, which
            // is also Android's default.
            deCryptMsg = new String(retByte);
        } catch (Exception e) {
            throw e;
        }
        return deCryptMsg;
    }

    /**
     * BASE64解码
     *
     * @param s
     * @return
     */
    private byte[] getFromBASE64(String s) {
        byte[] b;
        // Returns null for null input or undecodable text instead of throwing.
        if (s == null)
            return null;
        BASE64Decoder decoder = new BASE64Decoder();
        try {
            b = decoder.decodeBuffer(s);
            return b;
        } catch (Exception e) {
        }
        return null;
    }

}
