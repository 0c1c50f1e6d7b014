// Stand-in for Google Mobile Ads' AdMobAdapter: only used as a class literal for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
