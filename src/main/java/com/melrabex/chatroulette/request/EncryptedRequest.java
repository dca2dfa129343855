/*
 * Encrypts request parameters for the API with RC4 and a key obtained by RSA-decoding with a
 * public modulus and exponent 65537. The modulus comes from the MODULUS_SETTING system property,
 * or from the built-in one if that is unset. loadSessionKey recovers a key from the "ed" field of
 * a response and stores it in the static sessionKey, which encryptParam then uses. encryptPayload
 * instead recovers its key from a fixed blob, so it works before any response has arrived. Both
 * produce RC4 bytes passed through ByteCodec.encode and then URL-encoded, and both return "" on
 * any error.
 */
package com.melrabex.chatroulette.request;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.billing.ByteCodec;
import app.chatutil.ServerUrls;

public abstract class EncryptedRequest extends ApiRequest {

    public EncryptedRequest(boolean flag1, boolean flag2) {
        super(flag1, flag2);
    }

    /**
     * Both text and key are turned into bytes as ISO-8859-1, which maps each char up to U+00FF to
     * one byte, and the result goes back through ISO-8859-1 so callers can call
     * getBytes("iso-8859-1") and get the exact cipher bytes back.
     */
    private static String rc4Encrypt(String text, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("iso-8859-1"), "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] c = cipher.update(text.getBytes("iso-8859-1"));
        return new String(c, "iso-8859-1");
    }


    /**
     * Settings of this machine that may hand the app another server's RSA public modulus and
     * key blob; without them the built-in ones are used.
     */
    static final String MODULUS_SETTING = "live.alohanow.rsa.modulus";
    static final String KEY_BLOB_SETTING = "live.alohanow.rsa.keyblob";

    /**
     * Shared by every request class in the process; "" means no key, so it is replaced only
     * through loadSessionKey.
     */
    private static String sessionKey = "";

    public static String getKey() {
        return sessionKey;
    }

    /**
     * Until loadSessionKey has stored a non-empty key this returns "", so callers send an empty
     * "ed" value instead of failing.
     */
    public static String encryptParam(String params) {
        try {

            if (sessionKey == null || sessionKey.length() == 0) {
                return "";
            }
            return URLEncoder.encode(ByteCodec.encode(rc4Encrypt(params, sessionKey).getBytes("iso-8859-1")), "UTF-8");
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace(); return "";
        }


    }

    /**
     * Unlike encryptParam this does not depend on sessionKey: every call decodes KEY_BLOB_SETTING
     * (or the built-in blob) with the RSA public key and uses the resulting text as the RC4 key.
     */
    public static String encryptPayload(String payload) {
        try {
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            BigInteger modulus = new BigInteger(System.getProperty(MODULUS_SETTING, "4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"));
            BigInteger exponent = new BigInteger("65537");
            // With a public key, Cipher in DECRYPT_MODE applies the public-key operation and
            // strips the PKCS#1 padding, recovering data that was produced with the matching
            // private key.
            instance.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)));
            String asciiRsaStr;
            try {
                byte[] asciiBytes = System.getProperty(KEY_BLOB_SETTING, "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==").getBytes("iso-8859-1");
                byte[] decoded = ByteCodec.decode(asciiBytes.length, asciiBytes);
                asciiRsaStr = new String(instance.doFinal(decoded));
            } catch (UnsupportedEncodingException e) {
                byte[] asciiBytes = System.getProperty(KEY_BLOB_SETTING, "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==").getBytes();
                byte[] decoded = ByteCodec.decode(asciiBytes.length, asciiBytes);
                asciiRsaStr = new String(instance.doFinal(decoded));
            }
            // The RC4 key is the decrypted bytes read with the platform default charset, then
            // re-encoded as ISO-8859-1 inside rc4Encrypt.
            return URLEncoder.encode(ByteCodec.encode(rc4Encrypt(payload, asciiRsaStr).getBytes("iso-8859-1")), "UTF-8");
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace(); return "";
        }
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.baseUrl + "l";
    }

    /**
     * Reads the inherited response, so it only makes sense after a request has returned. A missing
     * or empty "ed", or any decode failure, resets sessionKey to "", which turns later
     * encryptParam calls into "".
     */
    public final void loadSessionKey() {

        try {

            final String ed = response.getString("ed");
            if (ed == null || ed.length() == 0) {
                sessionKey = "";
                return;
            }
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            BigInteger modulus = new BigInteger(System.getProperty(MODULUS_SETTING, "4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"));
            BigInteger exponent = new BigInteger("65537");
            instance.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)));
            try {
                byte[] b = ed.getBytes("iso-8859-1");
                sessionKey =  new String(instance.doFinal(ByteCodec.decode(b.length, b)));
            } catch (UnsupportedEncodingException e) {
                byte[] b = ed.getBytes();
                sessionKey = new String(instance.doFinal(ByteCodec.decode(b.length, b)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sessionKey = "";
        }
    }
}
