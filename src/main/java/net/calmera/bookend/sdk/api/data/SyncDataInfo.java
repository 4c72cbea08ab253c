/*
 * Carries sync progress as a processed count and a total count, with a version field that starts
 * at 1.
 */
package net.calmera.bookend.sdk.api.data;

public class SyncDataInfo {
    public int version = 1;

    /**
     * 処理済データの件数
     */
    public int processed_data_num;

    /**
     * 全データの件数
     */
    public int total_data_num;

    /**
     * Stores both counts exactly as given, and version keeps its default of 1.
     */
    public SyncDataInfo(int processed_data_num, int total_data_num) {
        this.processed_data_num = processed_data_num;
        this.total_data_num = total_data_num;
    }

    @Override
    public String toString() {
        // Renders all three fields, e.g. processed 3 of total 10 gives SyncDataInfo{version=1,
        // processed_data_num=3, total_data_num=10}.
        return "SyncDataInfo{" +
                "version=" + version +
                ", processed_data_num=" + processed_data_num +
                ", total_data_num=" + total_data_num +
                '}';
    }
}
