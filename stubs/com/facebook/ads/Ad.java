/* Stand-in for Facebook Audience Network: any ad. */
package com.facebook.ads;

public interface Ad {
}
