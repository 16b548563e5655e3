// Stand-in for the iFlytek speech SDK's recognizer (com.iflytek.cloud.SpeechRecognizer), which
// needs the microphone and the vendor's cloud. It "hears" the text of the system property
// car.voice and delivers it, word by word, in the SDK's JSON result format
// {"ws":[{"cw":[{"w":...}]}]}; with no such property it reports error 10118 (nothing was said).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean listening;
    private boolean destroyed;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.clear();
        } else {
            // Stored but never read, so settings like language or timeouts change nothing here,
            // unlike the SDK.
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (destroyed) {
            return 21001;
        }
        listening = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listening) {
                    return;
                }
                String text = System.getProperty("car.voice", "");
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(text.isEmpty() ? 0 : 15, new byte[0]);
                if (text.isEmpty()) {
                    listening = false;
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    return;
                }
                // Always one result with isLast true, and onEndOfSpeech is never called, unlike
                // the SDK.
                listener.onResult(new RecognizerResult(toResult(text)), true);
                listening = false;
            }
        });
        return 0;
    }

    /** The SDK's word list: runs of digits and runs of other characters as separate words. */
    static String toResult(String text) {
        try {
            JSONArray ws = new JSONArray();
            Matcher m = Pattern.compile("[0-9.]+|[^0-9.]+").matcher(text);
            while (m.find()) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", m.group()))));
            }
            return new JSONObject().put("ws", ws).put("ls", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean destroy() {
        listening = false;
        destroyed = true;
        return true;
    }
}
