/*
 * Checks the crypto classes under Robolectric. The AES helpers return null for each key tried, and
 * the Keystore key spec fails in its static initializer. That failure then keeps the AEAD cipher
 * class from loading.
 */
package crypto;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ciphers' names, key alias and key padding are hidden strings, empty here. */
@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void aesCipherGivesNullWithoutAKeyAndWithoutTheHiddenCipherName() {
        assertNull(AesStringCipher.aesEncrypt("text", ""));
        assertNull(AesStringCipher.aesEncrypt("text", "short key"));
        assertNull(AesStringCipher.aesDecrypt("dGV4dA==", "a key longer than sixteen"));
    }

    @Test
    public void keystoreKeysCannotBuildTheirSpecSoTheAeadCipherCannotStart() {
        assertThrows(ExceptionInInitializerError.class, () -> KeystoreKeys.keySpec.getKeySize());
        // Once a static initializer has failed, the JVM reports later uses of that class as
        // NoClassDefFoundError.
        assertThrows(NoClassDefFoundError.class,
                () -> AeadStringCipher.getInstance(RuntimeEnvironment.getApplication()));
    }
}
