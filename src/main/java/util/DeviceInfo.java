/*
 * Collects device, network and identity data: manufacturer and model, a secure-settings id,
 * connectivity state, screen size, a root check, advertising ids, a digest of the signing
 * certificate and a short stored suffix. Several methods take their context from a shared static
 * holder rather than from an argument. Hashing runs hashString, then hashBytes, then digest, then
 * toHex. getStoredSuffix reuses that chain on the secure id and keeps the last hex character in
 * AppUtils encrypted storage, so later calls read the stored value.
 */
package util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.ut.device.UTDevice;

import decoder.StringDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    public static String getAndroidId(Context context) {
        try {
            // Reads a secure-settings value under a decoded key. An empty result and any exception
            // both map to the same decoded fallback, so no error leaves this method.
            String andId = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(andId)) {
                return StringDecoder.decode(new byte[]{}, "");
            }
            return andId;
        } catch (Exception ignore) {

            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getManufacturer() {
        return AppUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel() {
        return AppUtils.normalizeSpaces(android.os.Build.MODEL);
    }

    public static String getDeviceId(Context context) {
        // Hands the call to AppUtils.getNetworkName; this method reads nothing about the device
        // itself.
        return AppUtils.getNetworkName(context);
    }

    public static int getNetworkType(Context context) {
        // Returns -1 when the service or the active network is missing. Otherwise it returns the
        // ConnectivityManager type constant of the active network, for example TYPE_WIFI.
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, "")));

        if (cm == null) {
            return -1;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return -1;
            } else {
                return info.getType();
            }
        }
    }

    /**
     * Reports root if any of three checks matches, tried in this order: the build tags contain a
     * decoded marker, any of ten decoded paths exists on disk, or running a decoded two-element
     * command prints at least one line. A null command result counts as not rooted.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains(StringDecoder.decode(new byte[]{}, ""))){
            return true;
        } else {
            String rootPaths[] = {
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
            };
            try {
                for (int i = 0; i < rootPaths.length; i++) {
                    // The first path that exists ends the check. An exception in the loop is
                    // logged, and checking moves on to the command.
                    if (new File(rootPaths[i]).exists()) return true;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            String [] paths = { StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") };
            ArrayList<String> outs = runCommand(paths);
            return ((outs != null) && (outs.size() > 0));
        }
    }

    /**
     * Runs the given argv array and collects every stdout line until end of stream. It returns
     * null only if the process cannot start, and an empty list if the process prints nothing.
     * destroy in finally ends the process even when reading fails.
     */
    private static ArrayList<String> runCommand(String[] paths) {
        ArrayList<String> list = new ArrayList<String>();
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(paths);
        } catch (Exception e) {
            return null;
        }

        BufferedWriter write = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        try {
            String cmd;
            while ((cmd = reader.readLine()) != null) {
                list.add(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            process.destroy();
        }
        return list;
    }

    // This code requires permission android.permission.ACCESS_NETWORK_STATE
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, "")));

        if (null == cm)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null == info)
            return false;

        // Only an available active network goes further. On API 21 and later, any non-VPN network
        // in the CONNECTED state counts, so a VPN on its own does not return true.
        if (info.isAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();

                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (null != networkInfo) {
                        if (networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            return true;
                        }
                    }
                }
            } else {
                // On older API levels any connected network of any type returns true.
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                if (null == networks)
                    return false;
                for (NetworkInfo network : networks) {
                    if (network.isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        Display display = windowManager.getDefaultDisplay();

        // getRealMetrics includes system decoration areas. A 1080 by 2400 panel therefore yields
        // those full pixel counts, joined by a decoded separator.
        display.getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return width + StringDecoder.decode(new byte[]{}, "") + height;

    }

    public static String getSecureAndroidId() {
        try {
            // Works the same as getAndroidId, but takes the content resolver from the shared
            // static context holder instead of a passed context.
            String andId = Settings.Secure.getString(com.appsflyer.AppContext.get().getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(andId)) {
                return StringDecoder.decode(new byte[]{}, "");
            }
            return andId;
        } catch (Exception ignore) {

            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getCachedDeviceKey() {
        return AppUtils.getDecryptedString(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), "");
    }

    public static Map<String, String> getAdIdentifiers() {
        try {
            // Both values go into a new HashMap under decoded keys. Any exception is logged and
            // null is returned instead of a partial map.
            final String gps_adid = Adjust.getAdid();
            final String android_id = getSecureAndroidId();

            Map<String, String> adIds = new HashMap<>();
            adIds.put(StringDecoder.decode(new byte[]{}, ""), gps_adid);
            adIds.put(StringDecoder.decode(new byte[]{}, ""), android_id);

            return adIds;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(com.appsflyer.AppContext.get());
    }

    /**
     * Returns an empty string for debuggable builds or a null context. Otherwise it returns the
     * base64 text, without line wraps, of a digest of the first signing certificate's encoded
     * bytes. The inner catches only log. A null left by a failed lookup leads to the outer catch
     * and an empty string, while a failed digest lookup leaves hexString null and returns null.
     */
    public static String getSignatureHash(){
        if (AppInfo.isDebug(com.appsflyer.AppContext.get())) {
            return "";
        }
        try {
            Context context = com.appsflyer.AppContext.get();
            if (context == null) {
                return "";
            }
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used, so with several signers the rest are ignored.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            String hexString = null;
            try {
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
                byte[] publicKey = md.digest(c.getEncoded());
                // hexString holds base64 text, not hex.
                hexString = Base64.encodeToString(publicKey, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return hexString;
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashString(String input) {
        // getBytes uses the platform default charset, so the digest depends on that encoding.
        return hashBytes(input.getBytes());
    }

    public static String hashBytes(byte[] data) {
        return toHex(digest(data));
    }

    private static byte[] digestString(String input) {
        return digest(input.getBytes());
    }

    /**
     * Uses the algorithm named by the decoded string. If that algorithm is unavailable, the input
     * bytes come back unchanged, and hashBytes then hex-encodes the raw data.
     */
    private static byte[] digest(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Lowercase digits, indexed by nibble value 0 to 15.
     */
    protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first. For byte 0xA5 the sign-extended int
     * shifted by >>> 4 is 0x0FFFFFFA, and & 0x0f leaves 10, which gives 'a'. The low nibble 5
     * gives '5', so the result is "a5".
     */
    private static String toHex(byte[] bytes) {
        char[] ret = new char[bytes.length * 2];
        int idx = 0;
        for (byte b : bytes) {
            ret[idx++] = HEX_DIGITS[b >>> 4 & 0x0f];
            ret[idx++] = HEX_DIGITS[b & 0x0f];
        }
        return new String(ret);
    }

    /**
     * Reads the stored suffix. If it is empty, the method hashes the secure id, takes the last hex
     * character, stores it encrypted under the same decoded key and returns it. For example, a
     * hash ending in "3f" yields "f".
     */
    public static String getStoredSuffix() {
        String suff = AppUtils.getDecryptedString(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), "");
        if (TextUtils.isEmpty(suff)) {
            String secure_android_id = hashString(getSecureAndroidId());
            if (TextUtils.isEmpty(secure_android_id)) {
                return "";
            }

            // toLowerCase changes nothing here, because toHex already emits lowercase.
            suff = secure_android_id.substring(secure_android_id.length() - 1).toLowerCase();
            AppUtils.putEncryptedString(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), suff);
        }
        return suff;
    }

    /**
     * Null or empty counts as valid. Otherwise the string may have at most two characters, each a
     * lowercase hex digit, so "f" and "0a" pass while "A" and "abc" fail.
     */
    public static boolean isValidHexSuffix(String str) {
        if (TextUtils.isEmpty(str)){
            return true;
        }
        if (str.length() > 2) {
            return false;
        }
        String hexStr = String.valueOf(HEX_DIGITS);
        for(int i = 0; i < str.length(); i++) {
            if (!hexStr.contains(String.valueOf(str.charAt(i)))) return false;
        }
        return true;
    }
}
