/*
 * Carries speech results back from the text-to-speech service to one registered listener, and
 * holds the action, job id and bundle keys both sides share. The service sends a result code with
 * a bundle holding the spoken text and, on failure, a message; onReceiveResult maps code 1 to
 * onSuccess and -1 to onError. setListener should be called before results arrive.
 */
package com.jalnolin.android.merchant.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class SpeechResultReceiver extends ResultReceiver {

    private static final String TAG = SpeechResultReceiver.class.getSimpleName();

    public final static int SPEECH_JOB_ID = 20002;
    public static final String ACTION_START_TTS = "com.jalnolin.android.merchant.SPEECH";

    public static final String KEY_SPEECH_TEXT = "KEY_SPEECH_TEXT";
    public static final String KEY_UTTERANCE_ID = "KEY_UTTERANCE_ID";
    public static final String KEY_RESULT_MESSAGE = "KEY_RESULT_MESSAGE";
    public static final String KEY_TTS_RESULTS_LISTENER = "KEY_TTS_RESULTS_LISTENER";

    public static final int SPEAK_CODE_SUCCESS = 1;
    public static final int SPEAK_CODE_FAIL = -1;

    /**
     * Null until setListener is called; results that arrive meanwhile are only logged and dropped.
     */
    private SpeechResultListener listener;

    public SpeechResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(SpeechResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d(TAG, "onReceiveResult: " + resultCode);

        // Codes other than SPEAK_CODE_SUCCESS and SPEAK_CODE_FAIL fall through both branches and
        // are ignored without a log.
        if (listener != null && resultData != null) {
            String speechText = resultData.getString(SpeechResultReceiver.KEY_SPEECH_TEXT, null);
            String resultString = resultData.getString(SpeechResultReceiver.KEY_RESULT_MESSAGE, null);

            if (resultCode == SpeechResultReceiver.SPEAK_CODE_SUCCESS) {
                listener.onSuccess(speechText);
            } else if (resultCode == SpeechResultReceiver.SPEAK_CODE_FAIL) {
                listener.onError(speechText, resultString);
            }
        } else {
            Log.w(TAG, "No listeners for TextToSpeechEvents");
        }
    }

    public interface SpeechResultListener {

        void onSuccess(String speechText);

        void onError(String speechText, String errorString);
    }
}
