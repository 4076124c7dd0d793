// Stand-in for Google Mobile Ads, an ad service not available here: only the members the app calls.
package com.google.android.gms.ads.initialization;

/**
 * Empty here, unlike the SDK's, which has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
