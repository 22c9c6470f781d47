/*
 * Adds no members to BaseInitProvider, so every behaviour comes from the base class.
 */
package unified.vpn.sdk;

public class UnifiedSDKInitProviderVpn extends BaseInitProvider {
}
