/*
 * Maps the single DEFAULT scheme to Tink's AES-256-GCM key template for AEAD keys.
 */
package crypto;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

public final class TemplateCompat {
    public enum KeyScheme {
        DEFAULT;

        public KeyTemplate getKeyTemplate() {
            return AesGcmKeyManager.aes256GcmTemplate();
        }
    }
}
