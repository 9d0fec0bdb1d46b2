// Stand-in for the Mobfox SDK (ad services are not rebuilt here): an ad as its listener names it.
package com.adsdk.sdk;

public interface Ad {
}
