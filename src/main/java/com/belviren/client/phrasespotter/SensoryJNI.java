/*
 * Java binding to the native sensory library, loaded by init: Initialize configures it, MakeReady
 * prepares it, and ProcessShortArray feeds it samples.
 */
package com.belviren.client.phrasespotter;

public class SensoryJNI
{
  public static int GRAMMAR_FORMALITY_DEFAULT = 0;

  public static void init()
  {
    try
    {
      System.loadLibrary("sensory");
    }
    catch (UnsatisfiedLinkError ule) {
      System.out.println("LoadLibrary sensory failed");
    }
  }

  public native boolean Initialize(String acousticModelPathname, String searchGrammarPathname, int grammarFormality, float beam, float absBeam, float prior, float garbage, float silGarbage, float delay, String debugSessionPathname, int doLogging);

  public native boolean MakeReady();

  /**
   * PhraseSpotterControl treats any nonzero return as a spotted phrase.
   */
  public native int ProcessShortArray(short[] samples, int sampleCount);
}
