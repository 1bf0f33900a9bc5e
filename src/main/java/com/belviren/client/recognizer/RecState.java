/*
 * Lists the stages and outcomes of a recognition attempt, each marked as an error or not and tied
 * to a string resource id for its user-facing message.
 */
package com.belviren.client.recognizer;

import com.belviren.client.R;

public enum RecState {
    IDLE(false),
    RECORDER_STARTED(false),
    WARMING_UP(false),
    RECORDING(false),
    RECORDING_PROGRESS(false), RECORDER_STOPPED(false),
    RECORDED(false),
    CONNECTING(false, R.string.client_core_connecting),
    CONNECTED(false),
    SENDING(false),
    RECEIVING(false),
    RESULT(false),
    RECORDED_MAX(false),
    UNINITIALIZED(true, R.string.client_core_initializing),
    ABORTED(true),
    CONNECT_FAILURE(true),
    TIMEOUT(true),
    RECORDER_ERROR(true),
    TOO_SHORT(true),
    TOO_LONG(true),
    RECORDER_NOTIFY(false);
    
    private boolean error;
    private int messageId;

    private RecState(boolean error) {
        this.error = error;
        // States built with only the error flag fall back to the thinking message; only CONNECTING
        // and UNINITIALIZED choose their own.
        messageId = R.string.client_core_thinking;
    }

    private RecState(boolean error, int messageId) {
        this.error = error;
        this.messageId = messageId;
    }

    public boolean isError() {
        return error;
    }

    public int getMessageId() {
        return messageId;
    }
}
