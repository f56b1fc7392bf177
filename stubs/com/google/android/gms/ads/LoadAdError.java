// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the error a load reports.
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the SDK's.
 */
public class LoadAdError {
}
