/*
 * Provides Base64 encoding and decoding using the platform default charset, form-style URL
 * encoding in UTF-8, and a lowercase MD5 hex digest.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class EncodingUtils {

    public static String base64Decode(String content) {
        // Base64.decode throws IllegalArgumentException on malformed input; the resulting bytes
        // are turned into a String with the default charset.
        byte[] bytes = Base64.decode(content, Base64.DEFAULT);
        return new String(bytes);
    }


    /**
     * Base64编码
     *
     * @param content 内容
     */
    public static String base64Encode(String content) {
        // The DEFAULT flag inserts line breaks every 76 output characters and ends the output with
        // a newline.
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

    /**
     * URL编码
     *
     * @return UTF-8编码的URL
     */
    public static String urlEncode(String src) {
        try {
            // null or empty input gives "". URLEncoder uses form encoding, so a space becomes "+".
            return TextUtils.isEmpty(src) ? "" : URLEncoder.encode(
                    src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // the encoding specified is not supported
        }
        return src;
    }

    /**
     * Normally returns 32 lowercase hex characters. If MD5 is unavailable, it returns the decimal
     * hashCode string, which has a different length and form; a null code throws.
     */
    public static String md5(String code) {
        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(code.getBytes());
            result = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(code.hashCode());
        }
        return result.toLowerCase(Locale.CHINA);
    }

    private static String toHexString(byte[] md5Bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte b : md5Bytes) {
            // Masking maps negative bytes to 0 to 255, so toHexString never yields an eight-digit
            // "ffffff.." value.
            int md5Byte = b & 0xff;
            String temp = Integer.toHexString(md5Byte);
            // Pads single digits so each byte takes two characters: 0x0a becomes "0a".
            if (temp.length() == 1) {
                buf.append('0');
            }
            buf.append(temp);
        }
        return buf.toString();
    }
}
