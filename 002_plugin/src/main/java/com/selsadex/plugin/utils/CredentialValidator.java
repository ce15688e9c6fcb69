/*
 * Checks Credentials before use and throws IllegalStateException with a "Please add " plus param
 * message at the first invalid value. Each check either returns true or throws, so callers rely on
 * the exception rather than the result. creaditional runs the network, id and position checks in
 * that order, so only the first failure is reported.
 */
package com.selsadex.plugin.utils;

import com.selsadex.plugin.model.Credentials;

public class CredentialValidator {

    private static String exceptionMessage = "Please add ";

    // Ad network constants accepted by networkValidator
    private final static int[] NETWORKS = {0, 1, 2, 3};


    /**
     * Returns true only when the network is in NETWORKS, otherwise throws. So it never returns
     * false. For example, network 4 throws "Please add adNetwork".
     */
    public static final boolean networkValidator(int adNetwork, String param) {

        for (int i = 0; i < NETWORKS.length; i++) {
            if (NETWORKS[i] == adNetwork) {
                return true;
            }
        }

        throw new IllegalStateException(exceptionMessage + param);

    }

    /**
     * Accepts only ad types 0 and 1; for example, 2 throws with the given param appended to the
     * message.
     */
    public static final boolean adTypeValidator(int adType, String param) {
        if (adType == 0 || adType == 1) {
            return true;
        } else {
            throw new IllegalStateException(exceptionMessage + param);
        }
    }

    /**
     * Rejects null and zero-length values; a whitespace-only string passes because only its length
     * is tested.
     */
    public static final void stringValidator(String value, String param) {
        if (value == null || value.length() == 0) {
            throw new IllegalStateException(exceptionMessage + param);
        }
    }

    /**
     * Accepts only positions 0 and 1 and throws for anything else.
     */
    public static final boolean adPositionValidator(int adPosition, String param) {
        if (adPosition == 0 || adPosition == 1) {
            return true;
        } else {
            throw new IllegalStateException(exceptionMessage + param);
        }
    }

    /**
     * Zone id and extra are not checked here, so they may still be empty or null after this
     * passes.
     */
    public static void creaditional(Credentials credentials) {
        networkValidator(credentials.getmAdNetwork(), "adNetwork");
        stringValidator(credentials.getmId(), "id");
        adPositionValidator(credentials.getmAdPosition(), "adPosition");
    }
}
