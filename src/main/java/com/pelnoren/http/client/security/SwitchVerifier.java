/*
 * Abstract verifier with a readable and writable integer of net flags.
 */
package com.pelnoren.http.client.security;

public abstract class SwitchVerifier extends SEVerifier {

    public abstract int getNetFlags();

    public abstract void setNetFlags(int netFlags);
}
