/*
 * Encrypts and decrypts strings with a Tink AEAD primitive whose keyset is kept in shared
 * preferences and wrapped by an Android Keystore master key. getInstance builds one shared
 * instance lazily. Its constructor registers the AEAD config, makes sure the Keystore key exists
 * through KeystoreKeys, and then loads or creates the keyset. Ciphertext crosses this API as
 * Base64 text, and a null or empty associated-data string is passed to Tink as null.
 */
package crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import codec.Base64Codec;

import com.google.crypto.tink.aead.AeadConfig;

import com.google.crypto.tink.aead.AeadFactory;

import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import com.google.crypto.tink.Aead;

import decoder.StringDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

@RequiresApi(api = Build.VERSION_CODES.M)
public class AeadStringCipher {
    private static final String cipherSuffix = StringDecoder.decode(new byte[]{}, "");
    private static final String cipherPrefix = StringDecoder.decode(new byte[]{}, "");
    private static AeadStringCipher instance;
    private final Aead aead;
    private final String packageName;

    /**
     * Synchronized so that concurrent first calls build a single instance; the context given on
     * any later call is ignored.
     */
    public static synchronized AeadStringCipher getInstance(Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new AeadStringCipher(context);
        }
        return instance;
    }

    private AeadStringCipher(Context context) throws GeneralSecurityException, IOException {
        AeadConfig.register();
        this.packageName = context.getPackageName();
        // The Keystore key has to exist before the keyset manager refers to it as master key, so
        // it is created here when missing.
        String keystoreAlias = KeystoreKeys.ensureKeyAlias(KeystoreKeys.keySpec);
        this.aead = AeadFactory.getPrimitive(new AndroidKeysetManager.Builder()
                .withKeyTemplate(TemplateCompat.KeyScheme.DEFAULT.getKeyTemplate())
                .withSharedPref(context, StringDecoder.decode(new byte[]{}, "") + context.getPackageName(),
                        StringDecoder.decode(new byte[]{}, "") + context.getPackageName())
                .withMasterKeyUri(StringDecoder.decode(new byte[]{}, "") + keystoreAlias)
                .build()
                .getKeysetHandle());
    }

    public String encrypt(String plaintext, String associatedData) throws GeneralSecurityException {
        byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
        return Base64Codec.encode(this.aead.encrypt(plaintextBytes, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String cipher, String associatedData) throws GeneralSecurityException {
        byte[] ciphertext = Base64Codec.decode(cipher, Base64.DEFAULT);
        // Tink throws GeneralSecurityException when the ciphertext or the associated data differs
        // from what was used at encryption.
        ByteBuffer byteBuffer = ByteBuffer.wrap(this.aead.decrypt(ciphertext, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8)));
        return StandardCharsets.UTF_8.decode(byteBuffer).toString();
    }
}
