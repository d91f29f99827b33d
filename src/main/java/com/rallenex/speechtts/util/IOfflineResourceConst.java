package com.rallenex.speechtts.util;

import com.baidu.tts.client.TtsMode;

/**
 * The synthesis mode and the offline resources that MySpeechOnlineTts is built with.
 */
public interface IOfflineResourceConst {
    /** The online mode, as MySpeechOnlineTts.isOnlineSDK says. */
    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;

    /** File name of the offline text model, under TEMP_DIR. */
    String TEXT_MODEL = "bd_etts_text.dat";

    /** File name of the offline male voice model, under TEMP_DIR. */
    String VOICE_MALE_MODEL = "bd_etts_speech_male.dat";

    /** The engine parameter that carries the offline serial number. */
    String PARAM_SN_NAME = "sn";
}
