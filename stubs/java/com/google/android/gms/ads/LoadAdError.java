/* Stand-in for the ads SDK, which Maven Central doesn't serve: no ad ever loads. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
