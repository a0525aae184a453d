// Stand-in for the Facebook Audience Network SDK (it can't run here): an ad, under the name the
// app calls.
package com.facebook.ads;

public interface a_2 {
}
