/* Stand-in for Google Mobile Ads: an ad request, with the optional neighbouring content urls. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> neighboringContentUrls;

    private AdRequest(List<String> urls) {
        neighboringContentUrls = urls;
    }

    public List<String> getNeighboringContentUrls() {
        return neighboringContentUrls;
    }

    public static class Builder {
        private final List<String> urls = new ArrayList<>();

        public Builder setNeighboringContentUrls(List<String> contentUrls) {
            urls.clear();
            urls.addAll(contentUrls);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(urls));
        }
    }
}
