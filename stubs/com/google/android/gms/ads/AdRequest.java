/* Stand-in for Google Mobile Ads: an ad request (the stand-in does not target, so the
 * neighbouring content urls are taken and not used). */
package com.google.android.gms.ads;

import java.util.List;

public class AdRequest {

    public static class Builder {
        public Builder setNeighboringContentUrls(List<String> contentUrls) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
