package com.pelnovia.security;

/**
 * Supplies the passphrase that opens encrypted data, usually by asking the user.
 */
public interface SecretKeyCallback {

    /**
     * Gives the callback a verifier it can use to check a passphrase before returning it.
     */
    public void setVerifier(SecretKeyVerifier verifier);

    /**
     * Returns the passphrase, or null if the user cancelled.
     * @param hint the passphrase hint to show, may be null
     */
    public String getPassphrase(String hint);

    /**
     * Returns the passphrase for the named file, or null if the user cancelled.
     * @param filename the name of the file being opened, may be null
     * @param hint the passphrase hint to show, may be null
     */
    public String getPassphrase(String filename, String hint);

}
