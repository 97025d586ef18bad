package com.jalnolin.android.merchant.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.jalnolin.android.merchant.curbside.util.LocaleUtils;
import com.jalnolin.android.merchant.util.DeviceInfoHelper;

import java.util.Locale;
import java.util.Set;

/**
 * Service to interact with Text-To-Speech engine on the device. Uses a {@linkplain android.os.ResultReceiver} to send
 * the result back to it's listeners.
 */
public class TextToSpeechService extends JobIntentService {

    private static final String TAG = TextToSpeechService.class.getSimpleName();

    /**
     * Text, receiver and engine of one request. Each handled intent gets its own, so the callbacks
     * of an earlier request never see a later one's.
     */
    private static final class Speech {
        private final String text;
        private final ResultReceiver resultReceiver;
        private TextToSpeech tts;
        private boolean done;

        private Speech(String text, ResultReceiver resultReceiver) {
            this.text = text;
            this.resultReceiver = resultReceiver;
        }
    }


    /* MARK: Helper */
    /*--------------*/

    /**
     * Send the result back to {@linkplain SpeechResultReceiver}
     */
    private void broadcastResult(Speech speech, int resultCode, String errorMsg) {
        // Every result path, success or failure, ends here and tears down the engine, so each
        // engine speaks at most one utterance.
        Log.d(TAG, "Broadcasting resultCode = [" + resultCode + "], errorMsg = [" + errorMsg + "]");

        Bundle bundle = new Bundle();
        bundle.putString(SpeechResultReceiver.KEY_SPEECH_TEXT, speech.text);

        // The message key is only present when there is a message; the receiver reads null
        // otherwise.
        if (!TextUtils.isEmpty(errorMsg)) {
            bundle.putString(SpeechResultReceiver.KEY_RESULT_MESSAGE, errorMsg);
        }
        // The listener is optional in start(), so the result may go nowhere, but the engine is
        // still shut down.
        if (speech.resultReceiver != null) {
            speech.resultReceiver.send(resultCode, bundle);
        }

        speech.done = true;
        shutdownTts(speech.tts);
    }

    /**
     * Searches known preinstalled packages for TTS Engine.
     *
     * @return package name of the first installed TTS engine, {@code null} if not found.
     */
    private String findTtsEngine() {
        // Engines are checked in this fixed order and the first installed one wins; null makes
        // TextToSpeech use the device default engine.
        String engine = null;
        if (DeviceInfoHelper.isPackageInstalled(this, "com.google.android.tts")) {
            engine = "com.google.android.tts";
        } else if (DeviceInfoHelper.isPackageInstalled(this, "com.samsung.SMT")) {
            engine = "com.samsung.SMT";
        } else if (DeviceInfoHelper.isPackageInstalled(this, "com.svox.pico")) {
            engine = "com.svox.pico";
        }
        return engine;
    }

    /**
     * Try to get preferred voice from device. Voices may not be available on all devices, nor is the name of the
     * voice same everywhere.
     *
     * @param language The input should be a valid language e.g: en, es, kl_GL.
     * @return Returns a {@linkplain Voice} if either found one or device setup supports voice selection. {@code null}
     * otherwise.
     */
    private Voice getPreferredVoice(Speech speech, String language) {
        // getVoices() may return null.
        Set<Voice> voiceSet = speech.tts.getVoices();

        // An empty language or no declared voices is reported as a failure, which also shuts the
        // engine down.
        if (TextUtils.isEmpty(language) || voiceSet == null || voiceSet.isEmpty()) {
            broadcastResult(speech, SpeechResultReceiver.SPEAK_CODE_FAIL, "Invalid data for getPreferredVoice()");
            return null;
        }

        // Lowercased so "ES" maps the same as "es".
        String voiceName = mapLanguageToVoice(language.toLowerCase());

        // device declares available voice, attempting to find a similar/same voice from list
        for (Voice voice : voiceSet) {
            // Only a whole-name match, ignoring case, is accepted; with no match the locale's
            // default voice stays in use.
            if (voiceName.equalsIgnoreCase(voice.getName())) {
                return voice;
            }
        }

        return null;
    }

    /**
     * Convert language to a voice name.
     *
     * @return voice corresponding to language.
     */
    private String mapLanguageToVoice(String language) {
        // Only "es" has its own voice; every other language, "en" included, gets the English voice
        // name, e.g. "fr" -> "en-us-x-sfg-local".
        String voice;

        switch (language) {
            case "es":
                // Spanish
                voice = "es-US-language";
                break;
            case "en":
                // English
            default:
                voice = "en-us-x-sfg-local";
        }
        return voice;
    }

    /**
     * Speech params carrying the utterance id.
     */
    private Bundle createUtteranceParams() {
        // The same fixed id is passed to speak(), and the progress listener receives it as
        // utteranceId.
        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SpeechResultReceiver.KEY_UTTERANCE_ID);
        return bundle;
    }

    private void initTts(Speech speech) {
        Log.i(TAG, "Initializing TTS Engine");

        // Initialization is asynchronous; speaking starts from onInitStatus, not here. The
        // application context keeps the engine off the service's own context.
        speech.tts = new TextToSpeech(getApplicationContext(), status -> onInitStatus(speech, status), findTtsEngine());
    }

    private boolean configureLanguage(Speech speech) {
        // Returning false keeps onInitStatus from speaking.
        final TextToSpeech tts = speech.tts;
        if (tts == null) {
            return false;
        }

        final Locale locale = LocaleUtils.getLocaleForCurrentDevice();
        final int locStatus = tts.setLanguage(locale);

        // Any other status, such as language or country available, goes ahead with the locale.
        if (locStatus == TextToSpeech.LANG_MISSING_DATA || locStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
            broadcastResult(speech, SpeechResultReceiver.SPEAK_CODE_FAIL, locale.toString() + " locale is not supported.");
            return false;
        }

        Log.i(TAG, "Setting TTS Locale: " + locale.toString());

        // Only the language part is used, e.g. "es" from es_MX. A failure it reports ends the request.
        final Voice voice = getPreferredVoice(speech, locale.getLanguage());
        if (speech.done) {
            return false;
        }

        if (voice != null) {
            // if unable to query voice for specific language, ignore it.
            tts.setVoice(voice);
            Log.i(TAG, "Preferred Voice for TTS: " + tts.getVoice().getName());
        }

        return true;
    }

    private void onInitStatus(Speech speech, int status) {
        // A failed init is reported and the engine released before anything is spoken.
        if (status != TextToSpeech.SUCCESS) {
            broadcastResult(speech, SpeechResultReceiver.SPEAK_CODE_FAIL, "Initialization Failed with Status: " + status);
            return;
        }

        // Everything is working fine

        if (configureLanguage(speech)) {
            // The listener is registered before speak() so onDone and onError for this utterance
            // are not missed.
            setUtteranceListener(speech);

            Log.i(TAG, "Requesting speech for text: " + speech.text);

            // Success is only reported later, from onDone, not when speak() returns.
            speech.tts.speak(speech.text, TextToSpeech.QUEUE_ADD, createUtteranceParams(), SpeechResultReceiver.KEY_UTTERANCE_ID);
        }
    }

    private void setUtteranceListener(Speech speech) {
        speech.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG, "Starting to speak text with ID: " + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                broadcastResult(speech, SpeechResultReceiver.SPEAK_CODE_SUCCESS, null);
            }

            @Override
            public void onError(String utteranceId) {
                // The older overload forwards with -1 so both error paths report the same way.
                onError(utteranceId, -1);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                Log.e(TAG, "onError: " + utteranceId + ", errorCode: " + errorCode);
                broadcastResult(speech, SpeechResultReceiver.SPEAK_CODE_FAIL, "Utterance Error [" + errorCode + "].");
            }
        });
    }

    private void shutdownTts(TextToSpeech tts) {
        if (tts != null) {
            // This is reached from onDone too, so stop() there ends an utterance that has already
            // finished.
            Log.d(TAG, "Speech complete, destroying TTS resources");
            // If speaking, it will interrupt. Make sure you call it wisely.
            tts.stop();
            tts.shutdown();
        }
    }


    /* MARK: Public APIs  */
    /*--------------------*/

    /**
     * Requests Text-To-Speech to speak text after initialization if all requirements are met. If supported,
     * uses Voice.getName() to determine if device has voice to support the text language.
     *
     * @param context  context to launch this service
     * @param text     text to convert into speech.
     * @param listener Listen to result of operation.
     */
    public static void start(Context context, String text, SpeechResultReceiver listener) {
        // The listener is optional; without it no result is sent back.
        Intent intent = new Intent(context, TextToSpeechService.class);
        intent.setAction(SpeechResultReceiver.ACTION_START_TTS);
        intent.putExtra(SpeechResultReceiver.KEY_SPEECH_TEXT, text);
        if (listener != null) {
            intent.putExtra(SpeechResultReceiver.KEY_TTS_RESULTS_LISTENER, listener);
        }

        // JobIntentService requires the same job id for all work enqueued for this class.
        JobIntentService.enqueueWork(context, TextToSpeechService.class, SpeechResultReceiver.SPEECH_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Other actions are dropped without any result being sent.
        if (!SpeechResultReceiver.ACTION_START_TTS.equals(intent.getAction())) {
            Log.w(TAG, "Invalid action received!");
            return;
        }

        String text = intent.getStringExtra(SpeechResultReceiver.KEY_SPEECH_TEXT);
        ResultReceiver resultReceiver = intent.getParcelableExtra(SpeechResultReceiver.KEY_TTS_RESULTS_LISTENER);

        // Null or empty text starts no engine and sends no result to the receiver.
        if (!TextUtils.isEmpty(text)) {
            initTts(new Speech(text, resultReceiver));
        }
    }

}
