package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The replacement server's side of the app's wire encryption: its own RSA key pair (the app is
 * handed the public half through a setting), the static key for the login, and RC4 with the keys.
 */
final class WireCrypto {

    private final KeyPair rsa;
    /** Key of the login and of the requests sent without a session ("A=1"). */
    final String staticKey;

    WireCrypto() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rsa = gen.generateKeyPair();
        staticKey = randomKey();
    }

    /** The public modulus, as the app's setting takes it (decimal). */
    String modulus() {
        return ((RSAPublicKey) rsa.getPublic()).getModulus().toString();
    }

    /** key, sealed with the private key so that the app recovers it with the public one (Base64). */
    String seal(String key) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPrivate());
        return Base64.getEncoder().encodeToString(c.doFinal(key.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** Reverses the app's encryptParam/encryptPayload (after form decoding): Base64, then RC4 with key. */
    static String open(String base64, String key) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "RC4"));
        return new String(c.doFinal(data), StandardCharsets.ISO_8859_1);
    }

    static String randomKey() {
        return new BigInteger(96, new java.security.SecureRandom()).toString(36);
    }
}
