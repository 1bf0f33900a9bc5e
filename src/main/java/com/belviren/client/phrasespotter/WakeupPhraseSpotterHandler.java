/*
 * Callbacks for when spotting starts, when it stops, and for each phrase that is spotted.
 */
package com.belviren.client.phrasespotter;

public abstract interface WakeupPhraseSpotterHandler
{
  public abstract void phraseSpottingStarted();

  public abstract void phraseSpottingStopped();

  public abstract boolean onPhraseSpotted();
}
