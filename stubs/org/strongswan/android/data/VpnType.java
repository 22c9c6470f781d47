/* Stand-in for the strongSwan VPN client's VpnType: only the type that HomeActivity uses. */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
