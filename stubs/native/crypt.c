/*
 * Stand-in for the app's native RSA library "crypt" (libcrypt.so), loaded by
 * remotecontrol.host.network.kms.JniRSA through System.loadLibrary("crypt").
 * The RSA work is done by OpenSSL's libcrypto (EVP API).
 *
 * Text forms (none holds a '#', so "public##private" splits cleanly):
 *   public key  = base64 of the X.509 SubjectPublicKeyInfo DER
 *   private key = base64 of the PKCS#8 PrivateKeyInfo DER
 *   cipher text = base64 of the RSA PKCS#1 v1.5 cipher block
 * Plain text goes in and comes out as UTF-8, so plain Java (KeyFactory with
 * X509EncodedKeySpec / PKCS8EncodedKeySpec, Cipher "RSA/ECB/PKCS1Padding",
 * java.util.Base64) can do the other half. Any failure returns null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

/* base64 text of len bytes as a Java string */
static jstring to_base64(JNIEnv *env, const unsigned char *data, int len)
{
    char *text = malloc(4 * ((len + 2) / 3) + 1);
    jstring result;
    if (text == NULL)
        return NULL;
    EVP_EncodeBlock((unsigned char *) text, data, len);
    result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* bytes of a base64 Java string (caller frees); NULL on bad input */
static unsigned char *from_base64(JNIEnv *env, jstring str, int *len)
{
    const char *text;
    unsigned char *data = NULL;
    size_t n;
    int out;
    if (str == NULL)
        return NULL;
    text = (*env)->GetStringUTFChars(env, str, NULL);
    if (text == NULL)
        return NULL;
    n = strlen(text);
    if (n > 0 && n % 4 == 0 && (data = malloc(n / 4 * 3)) != NULL) {
        out = EVP_DecodeBlock(data, (const unsigned char *) text, (int) n);
        if (out < 0) {
            free(data);
            data = NULL;
        } else {
            /* EVP_DecodeBlock counts the '=' padding as zero bytes */
            if (text[n - 1] == '=')
                out--;
            if (text[n - 2] == '=')
                out--;
            *len = out;
        }
    }
    (*env)->ReleaseStringUTFChars(env, str, text);
    return data;
}

/* UTF-8 bytes of a Java string, as String.getBytes("UTF-8") gives them */
static jbyteArray utf8_bytes(JNIEnv *env, jstring str)
{
    jclass cls = (*env)->GetObjectClass(env, str);
    jmethodID get = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes;
    if (get == NULL || charset == NULL)
        return NULL;
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str, get, charset);
    return (*env)->ExceptionCheck(env) ? NULL : bytes;
}

/* a Java string from UTF-8 bytes, as new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *data, int len)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init;
    jbyteArray bytes;
    jstring charset;
    if (cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    bytes = (*env)->NewByteArray(env, len);
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (init == NULL || bytes == NULL || charset == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) data);
    return (jstring) (*env)->NewObject(env, cls, init, bytes, charset);
}

JNIEXPORT jstring JNICALL
Java_remotecontrol_host_network_kms_JniRSA_RSAKeyGenerater(JNIEnv *env, jobject self, jint bits)
{
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "RSA", NULL);
    EVP_PKEY *pkey = NULL;
    PKCS8_PRIV_KEY_INFO *p8 = NULL;
    unsigned char *pub = NULL, *priv = NULL;
    int publen = 0, privlen = 0;
    char *text = NULL;
    jstring result = NULL;
    (void) self;

    if (ctx == NULL || EVP_PKEY_keygen_init(ctx) <= 0
            || EVP_PKEY_CTX_set_rsa_keygen_bits(ctx, bits) <= 0
            || EVP_PKEY_generate(ctx, &pkey) <= 0)
        goto done;
    publen = i2d_PUBKEY(pkey, &pub);
    if (publen <= 0 || (p8 = EVP_PKEY2PKCS8(pkey)) == NULL)
        goto done;
    privlen = i2d_PKCS8_PRIV_KEY_INFO(p8, &priv);
    if (privlen <= 0)
        goto done;
    text = malloc(4 * ((publen + 2) / 3) + 2 + 4 * ((privlen + 2) / 3) + 1);
    if (text == NULL)
        goto done;
    {
        int n = EVP_EncodeBlock((unsigned char *) text, pub, publen);
        memcpy(text + n, "##", 2);
        EVP_EncodeBlock((unsigned char *) text + n + 2, priv, privlen);
    }
    result = (*env)->NewStringUTF(env, text);
done:
    free(text);
    OPENSSL_free(pub);
    OPENSSL_clear_free(priv, privlen > 0 ? (size_t) privlen : 0);
    PKCS8_PRIV_KEY_INFO_free(p8);
    EVP_PKEY_free(pkey);
    EVP_PKEY_CTX_free(ctx);
    return result;
}

JNIEXPORT jstring JNICALL
Java_remotecontrol_host_network_kms_JniRSA_RSAEncrypt(JNIEnv *env, jobject self, jstring instr, jstring key)
{
    unsigned char *der = NULL, *out = NULL;
    const unsigned char *p;
    int derlen = 0;
    EVP_PKEY *pkey = NULL;
    EVP_PKEY_CTX *ctx = NULL;
    jbyteArray plain = NULL;
    jbyte *in = NULL;
    size_t outlen = 0;
    jstring result = NULL;
    (void) self;

    if (instr == NULL || (der = from_base64(env, key, &derlen)) == NULL)
        goto done;
    p = der;
    if ((pkey = d2i_PUBKEY(NULL, &p, derlen)) == NULL
            || (plain = utf8_bytes(env, instr)) == NULL
            || (in = (*env)->GetByteArrayElements(env, plain, NULL)) == NULL)
        goto done;
    if ((ctx = EVP_PKEY_CTX_new_from_pkey(NULL, pkey, NULL)) == NULL
            || EVP_PKEY_encrypt_init(ctx) <= 0
            || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) <= 0
            || EVP_PKEY_encrypt(ctx, NULL, &outlen, (unsigned char *) in,
                                (*env)->GetArrayLength(env, plain)) <= 0
            || (out = malloc(outlen)) == NULL
            || EVP_PKEY_encrypt(ctx, out, &outlen, (unsigned char *) in,
                                (*env)->GetArrayLength(env, plain)) <= 0)
        goto done;
    result = to_base64(env, out, (int) outlen);
done:
    if (in != NULL)
        (*env)->ReleaseByteArrayElements(env, plain, in, JNI_ABORT);
    free(out);
    free(der);
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(pkey);
    return result;
}

JNIEXPORT jstring JNICALL
Java_remotecontrol_host_network_kms_JniRSA_RSADecrypt(JNIEnv *env, jobject self, jstring encryptstr, jstring key)
{
    unsigned char *der = NULL, *cipher = NULL, *out = NULL;
    const unsigned char *p;
    int derlen = 0, cipherlen = 0;
    PKCS8_PRIV_KEY_INFO *p8 = NULL;
    EVP_PKEY *pkey = NULL;
    EVP_PKEY_CTX *ctx = NULL;
    size_t outlen = 0;
    jstring result = NULL;
    (void) self;

    if ((der = from_base64(env, key, &derlen)) == NULL
            || (cipher = from_base64(env, encryptstr, &cipherlen)) == NULL)
        goto done;
    p = der;
    if ((p8 = d2i_PKCS8_PRIV_KEY_INFO(NULL, &p, derlen)) == NULL
            || (pkey = EVP_PKCS82PKEY(p8)) == NULL)
        goto done;
    if ((ctx = EVP_PKEY_CTX_new_from_pkey(NULL, pkey, NULL)) == NULL
            || EVP_PKEY_decrypt_init(ctx) <= 0
            || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) <= 0
            || EVP_PKEY_decrypt(ctx, NULL, &outlen, cipher, cipherlen) <= 0
            || (out = malloc(outlen)) == NULL
            || EVP_PKEY_decrypt(ctx, out, &outlen, cipher, cipherlen) <= 0)
        goto done;
    result = utf8_string(env, out, (int) outlen);
done:
    if (out != NULL)
        OPENSSL_cleanse(out, outlen);
    free(out);
    free(cipher);
    if (der != NULL)
        OPENSSL_cleanse(der, derlen);
    free(der);
    PKCS8_PRIV_KEY_INFO_free(p8);
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(pkey);
    return result;
}
