// Stand-in for the AdMob SDK's mediation request, handed to custom events.
package com.google.ads.mediation;

/**
 * The real class's getters, such as getKeywords and isTesting, are absent.
 */
public class MediationAdRequest {
}
