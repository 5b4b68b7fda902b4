/*
 * Holds one eagerly built instance whose three feature checks each return true, plus a list of
 * nine decoded names filled in the static block. The private helper walks that list and reports
 * whether a decoded string contains any of the names.
 */
package app.billing;

import decoder.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class BillingConfig {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final List<String> blockedNames = new ArrayList<>();
    private static final BillingConfig instance;

    public static BillingConfig getInstance() {
        return instance;
    }

    static {
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        blockedNames.add(StringDecoder.decode(new byte[]{}, ""));
        // The instance is created only after all nine names are added, so the list is complete
        // before getInstance can hand the object out.
        instance = new BillingConfig();
    }

    private BillingConfig() {
    }

    /**
     * Returns true at the first name found as a substring, and false only after checking all nine.
     */
    private boolean containsBlockedName() {
        for (String str : blockedNames) {
            if (StringDecoder.decode(new byte[]{}, "").contains(str)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabledFirst() {
        return true;
    }

    public boolean isEnabledSecond() {
        return true;
    }

    public boolean isEnabledThird() {
        return true;
    }
}
