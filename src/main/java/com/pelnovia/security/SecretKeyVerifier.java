package com.pelnovia.security;

/**
 * Checks whether a passphrase opens the data it is asked for, so a SecretKeyCallback can ask
 * again before handing back a wrong one.
 */
public interface SecretKeyVerifier {

    /**
     * @return true if the passphrase is the right one
     */
    public boolean verifyKey(String passphrase);

}
