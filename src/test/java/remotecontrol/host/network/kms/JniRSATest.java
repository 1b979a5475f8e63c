package remotecontrol.host.network.kms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric like the other tests: a JVM loads libcrypt.so into one class loader only, so JniRSA
// must live in the same sandbox as the tests that reach it through KmsClient.
@RunWith(RobolectricTestRunner.class)
public class JniRSATest {

    @Test
    public void generateKeysFillsBothKeys() {
        JniRSA rsa = new JniRSA();
        rsa.generateKeys();
        assertFalse(rsa.getPublicKey().isEmpty());
        assertFalse(rsa.getPrivateKey().isEmpty());
        assertNotEquals(rsa.getPublicKey(), rsa.getPrivateKey());
    }

    @Test
    public void privateKeyDecryptsWhatPublicKeyEncrypts() {
        JniRSA rsa = new JniRSA();
        rsa.generateKeys();
        String cipher = rsa.RSAEncrypt("session-key 1234", rsa.getPublicKey());
        assertNotEquals("session-key 1234", cipher);
        assertEquals("session-key 1234", rsa.RSADecrypt(cipher, rsa.getPrivateKey()));
    }

    @Test
    public void wrongKeyDoesNotDecrypt() {
        JniRSA rsa = new JniRSA();
        rsa.generateKeys();
        JniRSA other = new JniRSA();
        other.generateKeys();
        String cipher = rsa.RSAEncrypt("session-key 1234", rsa.getPublicKey());
        assertNotEquals("session-key 1234", rsa.RSADecrypt(cipher, other.getPrivateKey()));
        assertNotEquals("session-key 1234", rsa.RSADecrypt(cipher, rsa.getPublicKey()));
    }
}
