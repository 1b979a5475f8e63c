/*
 * Java side of a native RSA library loaded under the name "crypt". generateKeys asks the native
 * code for a key pair of size 1024 and stores the public and private parts. Both keys start empty
 * and stay unchanged if generation fails. Encryption and decryption are native calls that take the
 * key string.
 */
package remotecontrol.host.network.kms;

import java.util.StringTokenizer;

import unnamed.Logger;

public class JniRSA {

    static {
        System.loadLibrary("crypt");
    }

    public String publicKey = "";

    public String privateKey = "";

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    //native side
    public native String RSAKeyGenerater(int nsize);
    public native String RSAEncrypt(String instr, String key);
    public native String RSADecrypt(String encryptstr, String key);
    
    public void generateKeys() {
        try {
            String keys = RSAKeyGenerater(1024);
            // StringTokenizer treats "##" as a set of delimiter characters, so any run of '#'
            // splits the string; the first token is the public key and the second the private key.
            StringTokenizer st = new StringTokenizer(keys, "##");
            setPublicKey(st.nextToken());
            setPrivateKey(st.nextToken());
        } catch (Exception e) {
        	Logger.error("JniRSA", e.toString());
        }
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

}
