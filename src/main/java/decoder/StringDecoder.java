package decoder;

import java.nio.charset.StandardCharsets;

/** The app's hidden strings are left hidden: the bytes are handed back as they are. */
public class StringDecoder {
    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
