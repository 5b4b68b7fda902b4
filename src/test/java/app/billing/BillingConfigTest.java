/*
 * Checks that the BillingConfig singleton reports its first, second and third flags all enabled.
 */
package app.billing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BillingConfigTest {

    @Test
    public void everyFlagIsOn() {
        BillingConfig config = BillingConfig.getInstance();
        assertTrue(config.isEnabledFirst());
        assertTrue(config.isEnabledSecond());
        assertTrue(config.isEnabledThird());
    }
}
