/*
 * Static helpers for an Android app. They cover a lazily created private SharedPreferences store
 * with typed getters and setters, files in the app's private storage, network and environment
 * checks, app launching, an HTTP POST, rollout sampling, JSON-to-map conversion and
 * deflate-plus-Base64 compression. String preferences and optionally files pass through
 * encryptValue on write and decryptValue on read. On API 23+ these two methods add and then verify
 * a package-name suffix around an AEAD cipher. The only shared state is the cached preferences
 * instance, which the first non-null Context fixes for every later call.
 */
package util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.LogTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The lint suppression covers the put methods, which use commit() and so
 * write to disk synchronously before returning instead of queuing the write.
 */
@SuppressLint("ApplySharedPref")
public class AppUtils {

    /**
     * Decoded once when the class loads and used as the log tag in isInRollout.
     */
    private static String TAG = decoder.StringDecoder.decode(new byte[]{}, "");
    /**
     * Set by the first getPreferences call and never reset, so every caller shares this one store.
     */
    private static SharedPreferences preferences;

    /**
     * Synchronized so that concurrent first calls create only one instance. The store name is the
     * package name plus a decoded suffix, and Contexts passed after the first are only used for
     * the null check.
     */
    private static synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName() + decoder.StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Like every put method here, a null context makes this a silent no-op, and the boolean result
     * of commit() is discarded, so callers cannot detect a failed write.
     */
    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Stores the output of encryptValue with the app's own package name. If encryption throws on
     * API 23+, an empty string is stored in place of the value.
     */
    public static void putEncryptedString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, encryptValue(context, value, context.getPackageName())).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns the default when context is null or the key is absent. SharedPreferences throws
     * ClassCastException if the key holds another type.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : getPreferences(context).getInt(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return context == null ? defaultValue : getPreferences(context).getFloat(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context == null ? defaultValue : getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Reads with a null default so that a missing key returns defaultValue unchanged instead of
     * being passed to decryptValue. A present value that fails decryption or the suffix check
     * comes back as "".
     */
    public static String getDecryptedString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        } else {
            String stored = getPreferences(context).getString(key, null);
            return stored == null ? defaultValue : decryptValue(context, stored, context.getPackageName());
        }
    }

    /**
     * The Boolean default is unboxed for SharedPreferences.getBoolean, so a null defaultValue with
     * a non-null context throws NullPointerException.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return context == null ? defaultValue : getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.round(dp * dm.density);
    }


    /**
     * Null or empty input returns "". Otherwise each match of the decoded regex becomes one space,
     * and leading and trailing whitespace is trimmed.
     */
    public static String normalizeSpaces(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String pattern = decoder.StringDecoder.decode(new byte[]{}, "");
        return s.replaceAll(pattern, " ").trim();
    }


    /**
     * Returns "" only for a null context or a missing ConnectivityManager. Otherwise the result is
     * a decoded label chosen by network type, the carrier text for mobile, or another decoded
     * label when no network is active.
     */
    public static String getNetworkName(Context context) {
        if (context == null)
            return "";
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(decoder.StringDecoder.decode(new byte[]{}, ""));
        if (cm == null)
            return "";
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to wifi
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return decoder.StringDecoder.decode(new byte[]{}, "");
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The extra info may be null or blank. Both cases fall through to the decoded
                // fallback label below, because normalizeSpaces maps blank text to "".
                String carrierName = activeNetwork.getExtraInfo();
                if (carrierName != null) {
                    carrierName = normalizeSpaces(carrierName);
                }
                if (TextUtils.isEmpty(carrierName)) {
                    return decoder.StringDecoder.decode(new byte[]{}, "");
                } else {
                    return carrierName;
                }
            } else
                return decoder.StringDecoder.decode(new byte[]{}, "");
        }
        return decoder.StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * True as soon as any of the four decoded system property keys is set. Only presence is
     * checked, so a property set to an empty string still counts.
     */
    public static boolean isProxy() {
        Properties prop = System.getProperties();

        String p1 = prop.getProperty(decoder.StringDecoder.decode(new byte[]{}, ""));
        String p2 = prop.getProperty(decoder.StringDecoder.decode(new byte[]{}, ""));
        String p3 = prop.getProperty(decoder.StringDecoder.decode(new byte[]{}, ""));
        String p4 = prop.getProperty(decoder.StringDecoder.decode(new byte[]{}, ""));
        return p1 != null || p2 != null || p3 != null || p4 != null;
    }

    /**
     * Walks every interface and returns true on the first name that contains either of two decoded
     * substrings or equals a decoded name. A null name is treated as "" so the string calls cannot
     * throw.
     */
    public static boolean hasMatchingInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                String networkInterfaceName = networkInterface.getName();
                if (networkInterfaceName == null)
                    networkInterfaceName = "";
                if (networkInterfaceName.contains(decoder.StringDecoder.decode(new byte[]{}, ""))
                        || networkInterfaceName.equals(decoder.StringDecoder.decode(new byte[]{}, ""))
                        || networkInterfaceName.contains(decoder.StringDecoder.decode(new byte[]{}, ""))) {
                    return true;
                }
            }

        } catch (SocketException e) {
            Log.e(decoder.StringDecoder.decode(new byte[]{}, ""), decoder.StringDecoder.decode(new byte[]{}, ""));
        }
        return false;
    }


    /**
     * The two try blocks are independent, so a failure in the first step does not stop the second.
     * Every exception is only printed, so callers get no signal of success.
     */
    public static void setReflectionFlag() {
        try {
            Class.forName(decoder.StringDecoder.decode(new byte[]{}, "")).getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets an instance from a no-argument static method of the decoded class, then forces
            // a decoded boolean field on that instance to true. Both members are made accessible
            // first because they are declared, not necessarily public.
            Class<?> clzz = Class.forName(decoder.StringDecoder.decode(new byte[]{}, ""));
            Method declaredMethod = clzz.getDeclaredMethod(decoder.StringDecoder.decode(new byte[]{}, ""));
            declaredMethod.setAccessible(true);
            Object instance = declaredMethod.invoke(null);
            Field declaredField = clzz.getDeclaredField(decoder.StringDecoder.decode(new byte[]{}, ""));
            declaredField.setAccessible(true);
            declaredField.setBoolean(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the package's launcher intent. For one decoded package name, the component is replaced
     * with an explicit decoded activity. Any exception, including one from startActivity or a null
     * packageName in equals, is turned into a short toast instead of propagating.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                if (packageName.equals(decoder.StringDecoder.decode(new byte[]{}, ""))) {
                    intent.setComponent(new ComponentName(decoder.StringDecoder.decode(new byte[]{}, ""), decoder.StringDecoder.decode(new byte[]{}, "")));
                }
                context.startActivity(intent);
            } else {
                Toast.makeText(context, decoder.StringDecoder.decode(new byte[]{48, 95, 10, 64, 20, 88, 20, 71, 67, 87, 91, 92, 23, 23, 13, 92, 64, 25, 1, 79, 10, 64, 64}, ""), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, decoder.StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Installed" here means "has a launcher intent", so a package without a launchable activity
     * reports false, as does any PackageManager exception.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                installed = true;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads a string from this app's manifest meta-data. A missing meta-data bundle causes a
     * NullPointerException that is caught, so "" comes back. A key absent from an existing bundle
     * returns null from Bundle.getString.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Integer division truncates to whole seconds: 1,700,000,123,456 ms becomes 1,700,000,123.
     */
    public static int currentUnixTime() {
        long millis = System.currentTimeMillis();
        return (int) (millis / 1000L);
    }

    /**
     * Sends content as the body, encoded with the platform default charset, using a decoded
     * request method and 5-second connect and read timeouts. Only HTTP 200 yields a body. Any
     * other status is logged and returns null, as does an IOException.
     */
    public static String postRequest(String strUrl, String content) {
        try {
            URL postUrl = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestMethod(decoder.StringDecoder.decode(new byte[]{}, ""));
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            OutputStream os = connection.getOutputStream();
            os.write(content.getBytes());
            os.flush();
            int statusCode = connection.getResponseCode();
            LogTools.v(decoder.StringDecoder.decode(new byte[]{}, ""), decoder.StringDecoder.decode(new byte[]{}, "") + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inStream = connection.getInputStream();
                //processing response
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
                String line;
                StringBuilder builer = new StringBuilder();
                // readLine strips line terminators and none are appended back, so a body "a\nb" is
                // returned as "ab".
                while ((line = br.readLine()) != null) {
                    builer.append(line);
                }
                return builer.toString();
            } else {
                LogTools.v(decoder.StringDecoder.decode(new byte[]{}, ""), decoder.StringDecoder.decode(new byte[]{}, "") + statusCode + decoder.StringDecoder.decode(new byte[]{}, "") + strUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns an encrypted string of value with given packageName
    /**
     * @param value:       value want to be encrypted
     */
    public static String encryptValue(Context context, String value, String packageName) {
        // On API 23+ the plaintext becomes value, then a decoded separator, then packageName,
        // which is skipped when packageName is empty. That text is AEAD-encrypted, and any
        // exception gives "". Below API 23 the AES branch uses the context's package name, ignores
        // the packageName argument and adds no suffix.
        String originalValue = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!TextUtils.isEmpty(packageName)) {
                    originalValue = value + decoder.StringDecoder.decode(new byte[]{}, "") + packageName;
                } else {
                    originalValue = value;
                }
                originalValue = crypto.AeadStringCipher.getInstance(context).encrypt(originalValue, null);
            } catch (Exception e) {
                e.printStackTrace();
                originalValue = "";
            }
        } else {
            originalValue = crypto.AesStringCipher.aesEncrypt(value, context.getPackageName());
        }
        return originalValue;
    }

    // Returns a decrypted string of value with given packageName
    /**
     * @param encrypted:   encrypted value want to be decrypted
     * @return: the decrypted String
     */
    public static String decryptValue(Context context, String encrypted, String packageName) {
        // Empty input returns "" without touching the cipher. On API 23+ any exception falls
        // through to the final return of "".
        if (TextUtils.isEmpty(encrypted)) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String decrypted = crypto.AeadStringCipher.getInstance(context).decrypt(encrypted, null);
                // With no package name to verify, or nothing decrypted, the plaintext is returned
                // as is. This mirrors encryptValue, which adds no suffix when packageName is
                // empty.
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(decrypted)) {
                    return decrypted;
                }
                String suffix = decoder.StringDecoder.decode(new byte[]{}, "") + packageName;
                // Text without the expected separator-plus-package suffix is rejected as "". This
                // stops a value encrypted for another package name from being returned.
                if (!decrypted.endsWith(suffix)) {
                    return "";
                }
                // Because endsWith held, lastIndexOf finds exactly the trailing suffix even if the
                // same text also occurs earlier. With separator S and package "com.x", "abcScom.x"
                // yields "abc".
                return decrypted.substring(0, decrypted.lastIndexOf(suffix));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return crypto.AesStringCipher.aesDecrypt(encrypted, context.getPackageName());
        }
        return "";
    }

    // Write a file
    /**
     * @param fileName: file need write write
     * @param value:    value want to be write
     * @param encrypt:  whether to encrypt the value
     */
    public static void writeFile(Context context, String fileName, String value, boolean encrypt) {
        // MODE_PRIVATE replaces any existing file content. Text is written in the platform default
        // charset. Errors are only printed, so a failed write, or an empty string from a failed
        // encryption, is invisible to the caller.
        BufferedWriter bufferedWriter = null;
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            if (encrypt)
                bufferedWriter.write(encryptValue(context, value, context.getPackageName()));
            else
                bufferedWriter.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer flushes its buffer and closes the underlying file stream.
                // Without this, buffered text could be lost.
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param fileName: file to read
     * @param encrypt:  whether to decrypt the value
     * @return: read String
     */
    public static String readFile(Context context, String fileName, boolean encrypt) {
        // A missing or unreadable file returns null, which differs from "" for an existing empty
        // file. The return inside catch still runs the finally block that closes the reader.
        BufferedReader bufferReader = null;
        StringBuilder b = new StringBuilder();
        try {
            FileInputStream inputStream = context.openFileInput(fileName);
            bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            // Reads in 1024-character chunks and appends only the count actually read, so a final
            // partial chunk adds no stale characters.
            char[] content = new char[1024];
            int length;
            while ((length = bufferReader.read(content)) != -1) {
                b.append(content, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //Close file stream
            try {
                if (bufferReader != null) {
                    bufferReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Decryption runs only after the stream is closed, on the whole file content. An empty
        // file with encrypt set returns "" from decryptValue.
        if (encrypt)
            return decryptValue(context, b.toString(), context.getPackageName());
        else
            return b.toString();
    }

    /**
     * @param percentage: percentage
     * @summary: check that the probability of the rate occurring.
     */
    public static boolean isInRollout(double percentage) {

        // Percentages of 100 or more always pass and 0 or less always fail, without drawing a
        // random number.
        if (percentage >= 100) {
            Log.v(TAG, decoder.StringDecoder.decode(new byte[]{}, ""));
            return true;
        }
        if (percentage <= 0) {
            Log.v(TAG, decoder.StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        // rand lies in [0, 100), so the chance of passing is about percentage/100. With 25, a draw
        // of 24.9 passes and 30 fails. A NaN percentage fails both guards and then fails this
        // comparison, so it returns false.
        double rand = Math.random() * 100.0f;
        Log.v(TAG, decoder.StringDecoder.decode(new byte[]{}, "") + percentage + decoder.StringDecoder.decode(new byte[]{}, "") + rand);
        return percentage >= rand;
    }

    /**
     * @param jsonStr: jsonStr
     * @summary: change json to map
     */
    public static Map<String, String> jsonToMap(String jsonStr) {
        // Null or empty input, or JSON that does not parse, returns null rather than an empty map.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (!TextUtils.isEmpty(key)) {
                    // Empty keys are skipped. getString converts non-string values to text, so 5
                    // becomes "5" and a nested object becomes its JSON text.
                    map.put(key, jsonObject.has(key) ? jsonObject.getString(key) : "");
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Deflates the UTF-8 bytes (platform default bytes below API 19) and Base64-encodes the
     * result. API 26+ uses java.util.Base64 without line breaks, while lower levels use
     * android.util.Base64.DEFAULT, which inserts them. A null str throws NullPointerException,
     * which is not caught.
     */
    public static String compress(String str) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DeflaterOutputStream defStream = new DeflaterOutputStream(buffer);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defStream.write(str.getBytes(StandardCharsets.UTF_8));
                // finish() must come before toByteArray, because the deflater holds back
                // compressed data and the stream trailer until finished. Without it the buffer
                // would be incomplete.
                defStream.finish();
                return new String(Base64.getEncoder().encode(buffer.toByteArray()), StandardCharsets.UTF_8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defStream.write(str.getBytes(StandardCharsets.UTF_8));
                defStream.finish();
                return new String(android.util.Base64.encode(buffer.toByteArray(), android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
            } else {
                defStream.write(str.getBytes());
                defStream.finish();
                return new String(android.util.Base64.encode(buffer.toByteArray(), android.util.Base64.DEFAULT));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                defStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses compress: Base64-decodes the text, then inflates it into the buffer. Malformed
     * Base64 or corrupt compressed data throws, which is caught and returns null.
     */
    public static String decompress(String str) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InflaterOutputStream infloaterOutput = new InflaterOutputStream(buffer);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                infloaterOutput.write(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)));
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                infloaterOutput.write(android.util.Base64.decode(str.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT));
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } else {
                infloaterOutput.write(android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT));
                return new String(buffer.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                infloaterOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
