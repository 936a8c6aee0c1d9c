// Stand-in for the Audience Network SDK (an ad service is not rebuilt here): only what BazookaController calls.
package com.facebook.ads;

public class AdError {
}
