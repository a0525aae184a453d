// Stand-in for the Facebook Audience Network SDK (it can't run here): an ad.
package com.facebook.ads;

public interface Ad {
}
