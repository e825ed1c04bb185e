/*
 * Given only to checkVersion by ActivationUtility.checkForceUpdate, whose result is compared with
 * 101. The held utility reference is never read.
 */
package enc.dallas.krypto.activation;

import com.melvarex.VersionComparator;

// Passes the version check result through unchanged.
class IdentityCallback implements VersionComparator {
    final ActivationUtility activationUtility;

    IdentityCallback(ActivationUtility activationUtility) {
        this.activationUtility = activationUtility;
    }

    @Override
    public int compareVersion(int i) {
        return i;
    }

}
