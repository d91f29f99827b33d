/*
 * Keeps the three keys and the parameter map exactly as passed (the map is not copied) and hands
 * them back through getters. AutoCheck.check reports any key that is empty and tries every map
 * value as a readable file, so the map must be non-null and hold only file paths.
 */
package com.rallenex.speechtts.control;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * What the synthesis engine is set up with; it holds what util.AutoCheck checks.
 */
public class InitConfig {
    private final String appId;
    private final String appKey;
    private final String secretKey;
    private final Map<String, String> params;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode,
                      Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.params = params;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
