/*
 * Keeps decrypt keys alongside parsed VideoAudioFile headers in a HashMap keyed by contents ID. A
 * caller that registers a file with put can later fetch both by that ID with get.
 */
package net.calmera.bookend.sdk.file;

import java.util.HashMap;
import java.util.Map;

public class VideoAudioFileManager {
    /**
     * 動画・音声ファイルデータ保持クラス
     */
    public class VideoAudioFileData {
        /**
         * 動画・音声用ファイル情報
         */
        private VideoAudioFile videoAudioFile;

        /**
         * 復号に使うKey
         */
        private byte[] key;

        /**
         * Stores both references as given; the key array is not copied.
         */
        public VideoAudioFileData(VideoAudioFile videoAudioFile, byte[] key){
            this.videoAudioFile = videoAudioFile;
            this.key = key;
        }

        /**
         * 動画・音声用ファイル情報を取得
         *
         * @return 動画・音声用ファイル情報
         */
        public VideoAudioFile getVideoAudioFile() {
            return videoAudioFile;
        }

        /**
         * 復号に使うKEYを取得
         *
         * @return 復号に使うKEY
         */
        public byte[] getKey() {
            return key;
        }

        /**
         * 動画・音声用ファイル情報を設定
         * @param videoAudioFile 動画・音声用ファイル情報
         */
        public void setVideoAudioFile(VideoAudioFile videoAudioFile) {
            this.videoAudioFile = videoAudioFile;
        }

        /**
         * 復号に使うKEYを設定
         * @param key 復号に使うKEY
         */
        public void setKey(byte[] key) {
            this.key = key;
        }
    }

    /**
     * 動画・音声ファイル情報
     */
    private Map<String, VideoAudioFileData> file_data;

    /**
     * コンストラクタ
     */
    public VideoAudioFileManager(){
        // The map starts empty, so get returns null for any ID until put has stored it.
        file_data = new HashMap<String, VideoAudioFileData>();
    }

    /**
     * 動画・音声ファイル情報をセット
     * @param contents_id コンテンツID
     * @param videoAudioFile 動画・音声ファイル情報
     * @param key 復号に使用するKEY
     */
    public void put(String contents_id, VideoAudioFile videoAudioFile, byte[] key) {
		// A second put with the same contents ID replaces the earlier entry, and a null contents
		// ID is accepted as a key.
		file_data.put(contents_id, new VideoAudioFileData(videoAudioFile, key));
    }

    /**
     * 動画・音声ファイル情報を取得
     * @param contents_id コンテンツID
     * @return 動画・音声ファイル情報データ
     */
    public VideoAudioFileData get(String contents_id) {
        // Returns null when no entry exists for the ID.
        return (VideoAudioFileData)file_data.get(contents_id);
    }
}
