package com.rallenex.speechtts.listener;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.taobao.weex.bridge.JSCallback;

/**
 * The engine's listener for one speak call: once the utterance with the last bag's id has finished,
 * it tells the page's callback that id.
 */
public class MessageListener implements SpeechSynthesizerListener {
    private final JSCallback callback;
    private final String jscallbackId;

    public MessageListener(JSCallback callback, String jscallbackId) {
        this.callback = callback;
        this.jscallbackId = jscallbackId;
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // Only the utterance with the last bag's id is reported; earlier utterances pass silently,
        // and a null callback drops the report.
        if (jscallbackId.equals(utteranceId) && callback != null) {
            callback.invoke(utteranceId);
        }
    }
}
