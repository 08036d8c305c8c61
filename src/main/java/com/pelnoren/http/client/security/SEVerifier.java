/*
 * Empty abstract base type, extended here by SwitchVerifier.
 */
package com.pelnoren.http.client.security;

public abstract class SEVerifier {
}
