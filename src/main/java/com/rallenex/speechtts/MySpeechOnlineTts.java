/*
 * Exposes text-to-speech to Weex JavaScript through a SpeechSynthesizer engine held in one field
 * that every method shares. Each speak call releases any previous engine, rebuilds it through
 * initTTs with a listener bound to the caller's callback, applies optional speaker, volume, speed
 * and pitch overrides, then speaks. Text longer than 58 characters is first cut by getcontentList
 * into numbered chunks that end at punctuation where possible, and the chunks are queued with
 * batchSpeak. Engine return codes are only logged by checkResult, never thrown. stop, pause and
 * resume act on the current engine and do nothing when none exists.
 */
package com.rallenex.speechtts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.rallenex.speechtts.control.InitConfig;
import com.rallenex.speechtts.listener.MessageListener;
import com.rallenex.speechtts.util.Auth;
import com.rallenex.speechtts.util.AutoCheck;
import com.rallenex.speechtts.util.IOfflineResourceConst;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySpeechOnlineTts extends WXSDKEngine.DestroyableModule implements IOfflineResourceConst {

    protected String appId;

    protected String appKey;

    protected String secretKey;

    /**
     * Sent to the engine only when non-null; nothing in this class assigns it.
     */
    protected String sn;

    private TextView mShowText;
    private static final String TAG = "MiniActivity";

    protected Handler mainHandler;

    protected SpeechSynthesizer mSpeechSynthesizer;
    private String desc;
    private static final String TEXT = "欢迎使用百度语音合成，请在代码中修改合成文本";


    /**
     * The same mode goes into InitConfig for the self-check and into initTts, so both see one
     * configuration.
     */
    private TtsMode ttsMode = DEFAULT_SDK_TTS_MODE;
    /**
     * The model files under this directory are checked and passed to the engine only when
     * isOnlineSDK is false.
     */
    private static final String TEMP_DIR = "/sdcard/baiduTTS";
    // 离线文本模型文件
    private static final String TEXT_FILENAME = TEMP_DIR + "/" + TEXT_MODEL;

    // 离线声学模型文件
    private static final String MODEL_FILENAME =
            TEMP_DIR + "/" + VOICE_MALE_MODEL;
    /**
     * Fixed at true here, so initTTs skips the offline file check and the model-file parameters.
     */
    private boolean isOnlineSDK = true;

    @JSMethod(uiThread = false)
    public void test2() {
        Log.e("测试test2", "测试test2");
    }

    @JSMethod(uiThread = true)
    public void initTTs(JSCallback callback,String jscallbackId) {


        appId = Auth.getInstance(mWXSDKInstance.getContext()).getAppId();
        appKey = Auth.getInstance(mWXSDKInstance.getContext()).getAppKey();
        secretKey = Auth.getInstance(mWXSDKInstance.getContext()).getSecretKey();

        initPermission();

        // 打印日志
        LoggerProxy.printable(true);

        //使用离线语音合成SDK
        if (!isOnlineSDK) {
            boolean isSuccess = checkOfflineResources();
            if (!isSuccess) {
                // Returns before the engine is touched, so mSpeechSynthesizer keeps whatever it
                // held before this call.
                return;
            } else {
                print("离线资源存在并且可读, 目录：" + TEMP_DIR);
            }
        }

        // speak passes the utterance id of the final chunk here, or "0" for a single utterance.
        MessageListener listener = new MessageListener(callback,jscallbackId);

        this.mSpeechSynthesizer =  SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mWXSDKInstance.getContext());
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
        int result = mSpeechSynthesizer.setAppId(appId);

        checkResult(result, "setAppId");
        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");
        if (!isOnlineSDK) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        }
        // Defaults of speaker 0, volume 9, speed 5 and pitch 5; speak may override each one after
        // initTTs returns.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");

        // 设置合成的语调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        if (sn != null) {
            mSpeechSynthesizer.setParam(PARAM_SN_NAME, sn);
        }


        // Empty in online mode; it carries only the model file paths when offline.
        Map<String, String> params = new HashMap<String, String>();
        if (!isOnlineSDK) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }
        InitConfig initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, params, listener);
        // The anonymous Handler attaches to the calling thread's Looper, which uiThread = true on
        // this method makes the main thread. Message 100 carries the AutoCheck instance, whose
        // debug text is read while holding its lock.
        AutoCheck.getInstance(mWXSDKInstance.getContext()).check(initConfig, new Handler() { // 打印自查日志
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }

        });
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");
    }

    /**
     * Returns false at the first path that is missing or unreadable; canRead is false in both
     * cases.
     */
    private boolean checkOfflineResources() {
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从demo的assets目录复制同名文件到：" + f.getAbsolutePath());
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }

    /**
     * utteranceId is the chunk's decimal index, so a later id can be matched to a chunk.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text,String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    @JSMethod(uiThread = false)
    public void speak(JSONObject options,String text,JSCallback callback) {

        String jscallbackId = "0";
        List<SpeechSynthesizeBag> contentList=null;
        // At 58 characters or fewer the text is spoken whole. For exactly 59, getcontentList's
        // loop never runs (59 < 59 is false), so one bag with id "0" is returned and jscallbackId
        // stays "0".
        if(text.length()>58) {
            Log.e("多余58  《1》", "多余58");
            contentList = getcontentList(text);
            Log.e("多余58  《1》" + contentList.size(), "多余58");
            jscallbackId = String.valueOf(contentList.size() - 1);
        }
        if (null != mSpeechSynthesizer) {
            // initTTs fetches and reconfigures the singleton again, so the previous engine is
            // released first.
            mSpeechSynthesizer.release();
        }
        initTTs(callback,jscallbackId);
        Log.e("speaki调用了","(String) options.get(PARAM_SPEAKER)");
        // A missing or negative value keeps the default set in initTTs; 0 and above is passed as
        // its decimal string.
        if( null !=options.get("PARAM_SPEAKER") && ( (Integer) options.get("PARAM_SPEAKER"))>=0) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(options.get("PARAM_SPEAKER")) );
        }
        if( null !=options.get("PARAM_VOLUME") && (( (Integer) options.get("PARAM_VOLUME"))>=0) ){
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, String.valueOf(options.get("PARAM_VOLUME")));
        }
        if( null !=options.get("PARAM_SPEED") && (( (Integer) options.get("PARAM_SPEED"))>=0)){
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED,  String.valueOf(options.get("PARAM_SPEED")));
        }
        if( null !=options.get("PARAM_PITCH")  && (( (Integer) options.get("PARAM_PITCH"))>=0) ){
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH,  String.valueOf(options.get("PARAM_PITCH")));
        }
        Log.e("speaki调用了","--------");
        if(text.length()>58){
            checkResult(mSpeechSynthesizer.batchSpeak(contentList), "speak");
        }else {

            if (null == mSpeechSynthesizer) {
                print("[ERROR], 初始化失败");
                return;
            }
            int speak = mSpeechSynthesizer.speak(text);// 合成并播放
                    Log.e("合成并播放 按钮已经点击","");
            checkResult(speak, "speak");

        }

    }

    /**
     * Slides a 59-character window from begIndex and ends each chunk after the last delimiter in
     * the window, or takes the whole window if it has none. Example with 130 characters and only a
     * comma at index 39: chunk "0" is 0–39 and begIndex becomes 40. Window 40–98 has no delimiter,
     * so chunk "1" is 59 characters and begIndex becomes 99. Then 158 ≥ 130 ends the loop and
     * 99–129 becomes chunk "2".
     */
    private List<SpeechSynthesizeBag> getcontentList(String text) {
        Log.e("多余58  《2》","多余58");
        List<SpeechSynthesizeBag> contentList = new ArrayList<>();

        int begIndex = 0;
        int endIndex = 59;
        int count = 0;
        while (endIndex < text.length()) {
            // 切取59个字符
            String substring = text.substring(begIndex, endIndex);

            // Delimiters are ASCII and full-width comma, period, question mark and semicolon, the
            // ideographic full stop, and space; the greedy .* makes the match stop at the last
            // one.
            String patternString = ".*[,\\.。，？\\?；\\; ]";//匹配正则表达式
            // With DOTALL the greedy .* also runs across line breaks, so the match starts at window
            // index 0.
            Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(substring);

            if (matcher.find()) {
                // 截取到最后一个标点符号为止
                contentList.add(getSpeechSynthesizeBag(matcher.group(0), String.valueOf(count)));
                count++;
                // The match starts at window index 0, so end() is the chunk length. It is at least
                // 1, so the loop always advances.
                begIndex += matcher.end();
            } else {
                // 没匹配到标点，整段截取
                contentList.add(getSpeechSynthesizeBag(substring, String.valueOf(count)));
                begIndex += 59;
                count++;
            }
            endIndex = begIndex + 59;
        }

        // The loop runs only while begIndex + 59 < length, and each step moves begIndex by at most
        // 59, so this tail is never empty. Ids run from 0 without gaps, so the last id equals size
        // - 1.
        contentList.add(getSpeechSynthesizeBag(text.substring(begIndex), String.valueOf(count)));

        return contentList;
    }

    /**
     * 停止合成引擎。即停止播放，合成，清空内部合成队列，并释放引擎。
     */
    @JSMethod(uiThread = false)
    public void stop() {
        // Nulling the field below makes pause, resume and onDestroy return early until speak
        // builds a new engine.
        if (mSpeechSynthesizer == null) {
            return;
        }
        int result = mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
        mSpeechSynthesizer = null;
        checkResult(result, "stop");
    }

    /**
     * 暂停播放。
     */
    @JSMethod(uiThread = false)
    public void pause() {
        Log.e("pause","暂停播放");
        if (mSpeechSynthesizer == null) {
            return;
        }
        int result = mSpeechSynthesizer.pause();
        checkResult(result, "pause");
    }

    /**
     * 继续播放。
     */
    @JSMethod(uiThread = false)
    public void resume() {
        Log.e("pause","继续播放");
        if (mSpeechSynthesizer == null) {
            return;
        }
        checkResult(mSpeechSynthesizer.resume(), "resume");
    }

    /**
     * Writes at info level under TAG only; nothing is shown on screen.
     */
    private void print(String message) {

            Log.i(TAG, message);


    }

    /**
     * Same teardown as stop, but the stop result code is not checked.
     */
    protected void onDestroy() {

        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            print("释放资源成功");
        }

    }


    /**
     * Non-zero codes are only logged, so callers carry on after a failure.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method);
        }
    }

    /**
     * Empty, so the module does not react when a requested permission is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    //Android 6.0以上的权限适配简单示例
    private void initPermission(){
        // Only permissions not yet granted are requested; the context must be an Activity because
        // of the cast below.
        String permission[] = {Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};


        ArrayList<String> toApplyList = new ArrayList<String>();
        for (String perm : permission) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.

            }
        }
        // Sized to the list, so toArray fills this array in place.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void destroy() {
        onDestroy();
    }
}
