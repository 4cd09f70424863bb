/*
 * Static helpers for reading text from plain URL streams and for computing an HMAC-MD5 hex digest.
 * openStreamWithQuery builds the URL, openUrlStream opens it, and readStream drains it into one
 * string.
 */
package cn.belrotor.launcher2.recommend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网络工具
 */
public class NetUtil {
    final static String className = NetUtil.class.getName();

    /**
     * readLine drops line terminators, so lines are joined with no separator, for example "a\nb"
     * becomes "ab". The 1000 is the reader's buffer size in chars, and bytes are decoded with the
     * platform default charset.
     */
    protected static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    /**
     * A null param gives the bare query. Otherwise param is appended as it is, without encoding,
     * after '?': query p with param a=1 gives p?a=1.
     */
    static InputStream openStreamWithQuery(String query, String param)
            throws IOException {
        return openUrlStream(param != null ? query + "?" + param : query);
    }

    static InputStream openUrlStream(String url) throws IOException {
        URL urlConn = new URL(url);
        return urlConn.openStream();
    }

    /**
     * Key and message are converted to bytes with the default charset. Each of the 16 digest bytes
     * becomes two lowercase hex digits, making 32 chars; negative bytes print unsigned, so -1
     * gives "ff". If HmacMD5 is unavailable or the key is rejected, the stack trace is printed and
     * "" is returned.
     */
    public static String hmacMd5(String message, String key) {
        String value = "";

        try {
            Mac mac = Mac.getInstance("HmacMD5");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(),
                    mac.getAlgorithm());
            mac.init(secretKey);

            byte[] digest = mac.doFinal(message.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            value = sb.toString();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return value;
    }

}
