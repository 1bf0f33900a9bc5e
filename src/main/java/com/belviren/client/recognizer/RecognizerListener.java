package com.belviren.client.recognizer;

/**
 * Notifies listeners of state changes during the recognition
 */
public interface RecognizerListener
{

   /**
    * Additional information about the recording in progress, passed with
    * {@link RecState#RECORDING_PROGRESS}
    * 
    */
   public class RecordingProgressInfo
   {
      /**
       * Index of the most recent sample containing speech
       */
      public int lastSpeechSample;

      /**
       * The most recent energy value reported by the recorder. The same instance is reused across
       * progress notifications, so copy fields before keeping them.
       */
      public int lastEnergy;

      /**
       * Number of samples recorded so far
       */
      public int numSamples;
   }

   /**
    * @param status
    *           the recognition state
    * @param object
    *           additional data for the state, may be null
    */
   public void notifyRecognitionState(RecState status, Object object);

}
