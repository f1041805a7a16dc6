/*
 * Checks what the facade answers while no provider has been registered. registerProducts gives
 * false, a purchase is NotAllowed, prices give -1 or empty strings, and history checks give false.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in a JVM of its own (see pom.xml), so no provider has been registered yet.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesBeforeRegistrationTest {

    @Test
    public void everyCallGetsTheStubsFailureValue() {
        assertFalse(InAppPurchases.registerProducts(new String[]{"premium"}, null, null));
        assertEquals(Provider.PurchaseRequestResult.NotAllowed,
                InAppPurchases.performPurchase("premium", "player-1"));
        // A delta of zero demands exactly -1.
        assertEquals(-1, InAppPurchases.getPrice("premium"), 0);
        assertEquals("", InAppPurchases.getCurrencyCode("premium"));
        assertEquals("", InAppPurchases.getPriceString("premium"));
        assertFalse(InAppPurchases.isProductInHistory("premium"));
    }
}
