// Stand-in for the Rentavik ad SDK's click tracking result (com.rentavik.lib.network.beans
// .TrackClickResult), which cannot be had.
package com.rentavik.lib.network.beans;

public class TrackClickResult {
}
