/*
 * Turns a plain string into RSA-encrypted Base64 text using a Base64-encoded public key.
 */
package encrypt

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA 公钥加密
 */
object RSAUtils {

    /**
     * 用 Base64 的 X.509 公钥以 RSA/ECB/PKCS1Padding 加密 UTF-8 文本，返回不换行的 Base64
     */
    @JvmStatic
    fun encrypt(plain: String, publicKey: String): String {
        val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
        val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 padding caps the input at the key size in bytes minus 11, for example 245 UTF-8
        // bytes for a 2048-bit key; longer text makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
