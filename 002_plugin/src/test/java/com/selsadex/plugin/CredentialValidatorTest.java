/*
 * Checks that creaditional accepts networks 0 to 3 with a non-empty id and position 0 or 1.
 * Otherwise it throws IllegalStateException naming the first bad field, in the order network, id,
 * position. adTypeValidator accepts 1 and rejects 2.
 */
package com.selsadex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selsadex.plugin.model.Credentials;
import com.selsadex.plugin.utils.CredentialValidator;

import org.junit.Test;

public class CredentialValidatorTest {

    private static void assertRejected(String message, Runnable validation) {
        // Compares the exact message, so any change in the validator's wording breaks this check.
        assertEquals(message, assertThrows(IllegalStateException.class, validation::run).getMessage());
    }

    @Test
    public void acceptsGoodCredentialsOfEveryNetwork() {
        for (int network = 0; network <= 3; network++)
            CredentialValidator.creaditional(new Credentials(network, "app-id", network % 2));
        assertTrue(CredentialValidator.adTypeValidator(1, "adType"));
    }

    @Test
    public void eachMissingFieldNamesItselfAndFirstFailureWins() {
        assertRejected("Please add adNetwork", () -> CredentialValidator.creaditional(new Credentials(4, "app-id", 0)));
        assertRejected("Please add id", () -> CredentialValidator.creaditional(new Credentials(0, "", 0)));
        assertRejected("Please add adPosition", () -> CredentialValidator.creaditional(new Credentials(0, "app-id", 2)));
        assertRejected("Please add adType", () -> CredentialValidator.adTypeValidator(2, "adType"));
        // All three fields are bad here, and the network is reported first.
        assertRejected("Please add adNetwork", () -> CredentialValidator.creaditional(new Credentials(9, null, 5)));
    }
}
