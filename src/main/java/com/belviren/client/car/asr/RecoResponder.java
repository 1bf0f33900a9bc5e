/*
 * Contract for screens that take part in recognition: they supply the speech context and prompts,
 * and return whether they handled a page action or update.
 */
package com.belviren.client.car.asr;

import com.belviren.client.audio.TTSRequest;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.vlservice.response.Action;

public interface RecoResponder {

    SRContext getSRContext();

    String getShownPrompt();

    TTSRequest getSpokenPrompt();

    boolean handleLPAction(String lpAction);

    boolean handleUpdatePage(Action action);

}
