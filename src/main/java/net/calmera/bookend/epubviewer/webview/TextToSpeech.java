/*
 * Reads book text aloud with the Android TextToSpeech engine, talking to the web content through
 * JS interface calls posted to the activity's handler. startSpeak() creates the engine on first
 * use; after a successful init it picks the language, starts speaking and attaches the utterance
 * listener. The three-argument startSpeak supplies a spine item's segments and speaks from index
 * 0, one utterance at a time. Each onDone advances to the next segment while the status is still
 * playing. At the end of the list it requests the next spine item, or stops after the last one.
 */
package net.calmera.bookend.epubviewer.webview;

import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.calmera.bookend.epubviewer.data.SpeakData;
import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookendlib.Logput;

// テキスト読み上げ機能を扱うクラス。
public class TextToSpeech {
    /**
     * Status codes passed to updateWebSpeechStatus; mStatus starts as STOPPED.
     */
    public static final int STATUS_PLYAING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_STOPPED = 3;

    private ViewerActivity mViewerActivity;
    private android.speech.tts.TextToSpeech mTextToSpeech;
    private ArrayList<SpeakData> mSpeakDataArray;
    /**
     * Spine index of the current segment list, plus the total spine count that decides whether a
     * next item exists.
     */
    private int mSpineItemIndex;
    private int mSpineItemSize;
    /**
     * Index of the segment being spoken in mSpeakDataArray; it also serves as the utterance id.
     */
    private int mSpeakDataIndex;
    private int mStatus = STATUS_STOPPED;

    public int getStatus() {
        return mStatus;
    }

    public void init(ViewerActivity viewerActivity) {
        mViewerActivity = viewerActivity;
    }

    /**
     * Stops speech before releasing the engine; nulling the field makes the next startSpeak create
     * a new engine.
     */
    public void shutdown() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    // 読み上げエンジンを初期化し、初期化後に読み上げを開始する
    private void startTextToSpeechService() {
        mTextToSpeech = new android.speech.tts.TextToSpeech(mViewerActivity, new android.speech.tts.TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != android.speech.tts.TextToSpeech.SUCCESS) {
                    Logput.e("TextToSpeech.onInit(): " + status);
                    // onInit can run inside the constructor, before mTextToSpeech is assigned.
                    mViewerActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            shutdown();
                        }
                    });
                    return;
                }
                {
                    // The package language is lowercased and shortened by getShortLangCode; only
                    // "ja" selects Japanese, and everything else uses English.
                    Locale locale = Locale.ENGLISH;
                    switch (Utility.getShortLangCode(mViewerActivity.getPackageInfo().getLanguage().toLowerCase())) {
                        case "ja":
                            locale = Locale.JAPAN;
                            break;
                    }
                    mTextToSpeech.setLanguage(locale);
                }

                startSpeak();

                mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onError(String utteranceId) {
                        Logput.e("UtteranceProgressListener.onError(): " + utteranceId);
                    }
        
                    @Override    
                    public void onStart(String utteranceId) {
                        Logput.d("UtteranceProgressListener.onStart(): " + mSpeakDataIndex);
                        callOnWebSpeechStartSpeakData();
                    }
        
                    @Override       
                    public void onDone(String utteranceId) {
                        Logput.d("UtteranceProgressListener.onDone(): " + mSpeakDataIndex);
                        // The end notification and this callback run on the handler. The status
                        // check lets a pause or stop that arrives after the utterance ends keep
                        // the index from advancing.
                        callOnWebSpeechEndSpeakData(new FinishCallback() {
                            @Override
                            public void callback() {
                                if (mStatus != STATUS_PLYAING) {
                                    return;
                                }
                                mSpeakDataIndex++;
                                speakSpeakData();
                            }
                        });
                    }
                });
            }
        });
    }

    // テキストスピーカーの再生
    private void speakSpeakData() {
        callUpdateWebSpeechStatus(STATUS_PLYAING);
        // Once the index passes the end of the list, it asks for spine item mSpineItemIndex + 1 if
        // there is one, and otherwise reports STOPPED.
        if (mSpeakDataIndex < mSpeakDataArray.size()) {
            // 音声再生
            HashMap<String, String> params = new HashMap<String, String>();
            // The utterance id is the segment index as a string, e.g. "3".
            params.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(mSpeakDataIndex));
            // QUEUE_FLUSH drops anything queued, so only the current segment is spoken.
            mTextToSpeech.speak(mSpeakDataArray.get(mSpeakDataIndex).getText(), android.speech.tts.TextToSpeech.QUEUE_FLUSH, params);
        } else {
            // 読み上げデータの終点に達したら次のスパインアイテムのデータを要求する
            if (mSpineItemIndex + 1 < mSpineItemSize) {
                callGetWebSpeechData(mSpineItemIndex + 1);
            } else {
                callUpdateWebSpeechStatus(STATUS_STOPPED);
            }
        }
    }

    // 読み上げの開始・再開
    public void startSpeak() {
        if (mTextToSpeech == null) {
            startTextToSpeechService();
        } else {
            // PAUSED resumes at the kept mSpeakDataIndex; STOPPED requests fresh data with a null
            // index; PLAYING does nothing.
            if (mStatus == STATUS_PAUSED) {
                speakSpeakData();
            } else if (mStatus == STATUS_STOPPED) {
                callGetWebSpeechData(null);
            }
        }
    }

    /**
     * Ignored until the engine exists.
     */
    public void startSpeak(int spineItemIndex, int spineItemSize, ArrayList<SpeakData> speakDataArray) {
        if (mTextToSpeech == null) {
            return;
        }

        mSpineItemIndex = spineItemIndex;
        mSpineItemSize = spineItemSize;
        mSpeakDataArray = speakDataArray;
        mSpeakDataIndex = 0;
        speakSpeakData();
    }

    public void pauseSpeak() {
        if (mTextToSpeech == null) {
            return;
        }
        // Pausing keeps mSpeakDataIndex so speakSpeakData resumes there, while stopSpeak resets it
        // to 0.
        mTextToSpeech.stop();
        callOnWebSpeechEndSpeakData(null);
        callUpdateWebSpeechStatus(STATUS_PAUSED);
    }

    public void stopSpeak() {
        if (mTextToSpeech == null) {
            return;
        }
        mTextToSpeech.stop();
        mSpeakDataIndex = 0;
        callOnWebSpeechEndSpeakData(null);
        callUpdateWebSpeechStatus(STATUS_STOPPED);
    }

    public void setSpeechRate(float rate) {
        if (mTextToSpeech == null) {
            return;
        }
        mTextToSpeech.setSpeechRate(rate);
    }

    // テキストスピーカーに対する設定
    public void setFollowText(boolean followText) {
        callSetWebSpeechSetting(followText);
    }

    private void callGetWebSpeechData(final Integer spineItemIndex) {
        mViewerActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mViewerActivity.getJSInterface().getWebSpeechSpeakData(spineItemIndex);
            }
        });
    }

    private void callSetWebSpeechSetting(final boolean followText) {
        mViewerActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mViewerActivity.getJSInterface().setWebSpeechSettings(followText);
            }
        });
    }

    /**
     * mStatus changes at once on the calling thread, while the JS side hears of it later through
     * the handler.
     */
    private void callUpdateWebSpeechStatus(final int status) {
        mStatus = status;
        mViewerActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mViewerActivity.getJSInterface().updateWebSpeechStatus(status);
            }
        });
    }

    /**
     * mSpeakDataIndex is read when the Runnable runs, not when it is posted.
     */
    public void callOnWebSpeechStartSpeakData() {
        mViewerActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SpeakData speakData = mSpeakDataArray.get(mSpeakDataIndex);
                mViewerActivity.getJSInterface().onWebSpeechStartSpeakData(mSpineItemIndex, speakData.getCfiBegin(), speakData.getCfiEnd());
            }
        });
    }

    private void callOnWebSpeechEndSpeakData(final FinishCallback callback) {
        mViewerActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mViewerActivity.getJSInterface().onWebSpeechEndSpeakData(mSpineItemIndex);
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    interface FinishCallback {
        public void callback();
    }
}
