/*
 * Describes a 256-bit encrypt/decrypt key for the Android Keystore and creates it there on demand.
 * The static block sets the algorithm name, the alias and the public keySpec. ensureKeyAlias
 * checks a spec against the expected settings and generates the key only when its alias is not yet
 * in the store. It then returns the alias for use as a master-key reference.
 */
package crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import decoder.StringDecoder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

@RequiresApi(api = Build.VERSION_CODES.M)
public final class KeystoreKeys {
    /**
     * This is the size given to every spec built here, and the only size validateSpec accepts.
     */
    private static final int keySize = 256;
    @NonNull
    public static final KeyGenParameterSpec keySpec;
    /**
     * The same provider name is used for the KeyStore lookup and for the KeyGenerator, so keys are
     * created in the same store that keyExists searches.
     */
    private static String keystoreProvider = StringDecoder.decode(new byte[]{}, "");
    static final String keyAlgorithm;
    static String keystoreAlias;

    static {
        keyAlgorithm = StringDecoder.decode(new byte[]{}, "");
        keystoreAlias = StringDecoder.decode(new byte[]{}, "");
        // keySpec is built from its own alias, not from keystoreAlias, which only defaultKeySpec
        // uses.
        keySpec = buildKeySpec(StringDecoder.decode(new byte[]{}, ""));
    }

    @NonNull
    private static KeyGenParameterSpec buildKeySpec(@NonNull String masterKeyAlias) {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(masterKeyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(StringDecoder.decode(new byte[]{}, "")
        ).setEncryptionPaddings(StringDecoder.decode(new byte[]{}, "")
        ).setKeySize(keySize);
        return builder.build();
    }

    @NonNull
    private static KeyGenParameterSpec defaultKeySpec() {
        return buildKeySpec(keystoreAlias);
    }

    @NonNull
    public static String ensureKeyAlias(@NonNull KeyGenParameterSpec keySpec) throws GeneralSecurityException, IOException {
        validateSpec(keySpec);
        // Generating only when the alias is absent keeps an existing key, and so anything already
        // encrypted under it, across calls.
        if (!keyExists(keySpec.getKeystoreAlias())) {
            generateKey(keySpec);
        }
        return keySpec.getKeystoreAlias();
    }

    private static void validateSpec(KeyGenParameterSpec keySpec) {
        // A key size other than 256, or purposes other than exactly encrypt plus decrypt, throws
        // IllegalArgumentException carrying the rejected value.
        if (keySpec.getKeySize() != keySize) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + keySpec.getKeySize() + StringDecoder.decode(new byte[]{}, ""));
        } else if (keySpec.getBlockModes().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(keySpec.getBlockModes()));
        } else if (keySpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + keySpec.getPurposes());
        } else if (keySpec.getEncryptionPaddings().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(keySpec.getEncryptionPaddings()));
        }
    }

    private static void generateKey(@NonNull KeyGenParameterSpec keySpec) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""), keystoreProvider);
        keyGenerator.init(keySpec);
        keyGenerator.generateKey();
    }

    private static boolean keyExists(@NonNull String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
        // The Android Keystore must be loaded before it can be queried; it takes no input stream
        // or password, hence null.
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }
}
