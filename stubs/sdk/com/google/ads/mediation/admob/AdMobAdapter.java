// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the key under which a
// request carries AdMob's own extras, such as npa.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
