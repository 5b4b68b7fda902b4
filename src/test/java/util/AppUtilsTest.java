/*
 * Checks AppUtils helpers against the Robolectric application context: preference and file
 * storage, encrypted storage, compression, JSON flattening, rollout bounds, manifest metadata,
 * device lookups, app launching and an HTTP post. Each test uses its own keys and file names and
 * reads back only what it wrote itself.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void plainPrefsKeepTheirValuesAndANullContextGivesTheDefault() {
        // Each typed setter pairs with the getter of the same type under the same key.
        AppUtils.putInt(context, "level", 7);
        AppUtils.putLong(context, "since", 9L);
        AppUtils.putFloat(context, "volume", 0.5f);
        AppUtils.putBoolean(context, "muted", true);
        assertEquals(7, AppUtils.getInt(context, "level", 0));
        assertEquals(9L, AppUtils.getLong(context, "since", 0L));
        // A delta of 0 demands an exact float match, which 0.5 allows because it is exactly
        // representable.
        assertEquals(0.5f, AppUtils.getFloat(context, "volume", 0f), 0f);
        assertTrue(AppUtils.getBoolean(context, "muted", false));
        // A null context gives the default instead of throwing, even for a key that was set above.
        assertEquals(3, AppUtils.getInt(null, "level", 3));
        assertEquals(3, AppUtils.getInt(context, "unset", 3));
    }

    /** The encrypted store's key alias is a hidden string, empty here: its key spec can't be built. */
    @Test
    public void encryptedPrefsAndFilesStopOnTheHiddenKeyAlias() {
        // Reading an unset key gives the fallback, while both writes below throw LinkageError.
        // writeFile with true takes a path that the plain call with false, further down, does not.
        assertEquals("fallback", AppUtils.getDecryptedString(context, "never-set", "fallback"));
        assertThrows(LinkageError.class, () -> AppUtils.putEncryptedString(context, "secret", "value"));
        assertThrows(LinkageError.class, () -> AppUtils.writeFile(context, "secret.txt", "value", true));
    }

    @Test
    public void plainFilesRoundTripAndAMissingFileReadsAsNull() {
        // false selects the plain file path, and readFile must be given the same flag.
        AppUtils.writeFile(context, "plain.txt", "line one", false);
        assertEquals("line one", AppUtils.readFile(context, "plain.txt", false));
        // A missing file reads as null, not as an empty string.
        assertNull(AppUtils.readFile(context, "missing.txt", false));
    }

    @Test
    public void compressRoundTrips() {
        String text = "{\"name\":\"game\",\"level\":12,\"note\":\"ünïcode\"}";
        String packed = AppUtils.compress(text);
        // The packed text must not contain a plain word of the input, so the input was really
        // encoded and not passed through.
        assertFalse(packed.contains("game"));
        // The round trip keeps non-ASCII characters.
        assertEquals(text, AppUtils.decompress(packed));
        // Input that is not valid Base64 gives null instead of throwing.
        assertNull(AppUtils.decompress("not base64 !"));
    }

    @Test
    public void jsonToMapTakesEachKeyAsAStringAndEmptyOrBadInputGivesNull() {
        Map<String, String> map = AppUtils.jsonToMap("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":true}}");
        // Every value becomes a string: the number 1 becomes "1", and the nested object comes back
        // as its compact JSON text.
        assertEquals(Map.of("a", "1", "b", "x", "c", "{\"d\":true}"), map);
        // Empty input and a top-level array both give null, so only a JSON object is accepted.
        assertNull(AppUtils.jsonToMap(""));
        assertNull(AppUtils.jsonToMap("[1]"));
    }

    @Test
    public void rolloutIsNeverAtZeroAndAlwaysAtAHundred() {
        // Repeating the checks makes a result that depends on chance more likely to show. 0 and
        // 100 must give the same answer on every round.
        for (int i = 0; i < 20; i++) {
            assertFalse(AppUtils.isInRollout(0));
            assertTrue(AppUtils.isInRollout(100));
        }
    }

    @Test
    public void metadataComesFromTheManifest() {
        // The value is game_servers as declared in the manifest, and an absent key gives null.
        assertEquals("ws://localhost:8917/", AppUtils.getMetaDataString(context, "game_servers"));
        assertNull(AppUtils.getMetaDataString(context, "absent"));
    }

    /** The network service's name and the proxy properties are hidden strings, empty here. */
    @Test
    public void networkAndProxyLookUpsFindNothingUnderTheHiddenNames() {
        // The network name comes back as an empty string rather than null, and isProxy as false.
        assertEquals("", AppUtils.getNetworkName(context));
        assertFalse(AppUtils.isProxy());
    }

    @Test
    public void launchAppStartsAnInstalledAppAndToastsForAMissingOne() {
        // Robolectric records the started intent, which must name the package's MainActivity.
        AppUtils.launchApp(context, context.getPackageName());
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("com.android.game.MainActivity", started.getComponent().getClassName());
        assertTrue(AppUtils.isAppInstalled(context, context.getPackageName()));

        // For a package that is not installed, nothing is started and a toast is shown instead.
        AppUtils.launchApp(context, "no.such.app");
        assertNull(shadowOf(context).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(AppUtils.isAppInstalled(context, "no.such.app"));
    }

    /** The request method is a hidden string, empty here, which HttpURLConnection refuses. */
    @Test
    public void postRequestSendsNothingUnderTheHiddenMethod() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            // The call gives null and the server counts no request at all, so nothing reached the
            // network.
            assertNull(AppUtils.postRequest(server.url("/report").toString(), "{}"));
            assertEquals(0, server.getRequestCount());
        }
    }
}
