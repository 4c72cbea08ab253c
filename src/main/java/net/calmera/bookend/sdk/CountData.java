package net.calmera.bookend.sdk;

/**
 * 最大数と残り数を表す。
 * 文字列表現は「残り数/最大数」。
 *
 */
public class CountData {

    public static final CountData UNLIMITED = new CountData(-1, -1);

    /**
     * 最大数
     */
    private int maxCount;

    /**
     * 残り数
     */
    private int remainingCount;

    /**
     * コンストラクタ
     *
     * @param maxCount 最大数
     * @param remainingCount 残り数
     */
    public CountData(int maxCount, int remainingCount) {
        this.maxCount = maxCount;
        this.remainingCount = remainingCount;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // This is a debug form, not the "remaining/max" form that parseString reads. CountData(10,
        // 3) prints "CountData [maxCount=10, remainingCount=3]".
        return "CountData [maxCount=" + maxCount + ", remainingCount="
                + remainingCount + "]";
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxCount;
        result = prime * result + remainingCount;
        return result;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CountData other = (CountData) obj;
        if (maxCount != other.maxCount) {
            return false;
        }
        if (remainingCount != other.remainingCount) {
            return false;
        }
        return true;
    }

    /**
     * @return the maxCount
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * @param maxCount the maxCount to set
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * @return the remainingCount
     */
    public int getRemainingCount() {
        return remainingCount;
    }

    /**
     * @param remainingCount the remainingCount to set
     */
    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    /**
     * 無制限かどうかを取得する。
     *
     * @return true: 無制限、false: 有限
     */
    public boolean isUnlimited() {
        // Only maxCount decides this, so (-1, 5) counts as unlimited whatever remains.
        return maxCount == -1;
    }

    /**
     * 「残り数/最大数」形式の文字列を CountData にパースする
     *
     * @param countDataStr パースする文字列
     * @return CountDataインスタンス。null または形式不正の場合は null
     */
    public static CountData parseString(String countDataStr) {
        if (countDataStr == null) {
            return null;
        }
        String[] countDataStrList = countDataStr.split("/");
        // Only a missing slash yields null. Trailing empties are dropped, so "5/" splits to one
        // part and returns null, while "1/2/3" uses the first two parts.
        if (countDataStrList.length < 2) {
            return null;
        }
        // A non-numeric part throws NumberFormatException instead of returning null, e.g. "/5"
        // splits to "" and "5".
        int remainingCount = Integer.parseInt(countDataStrList[0]);
        int maxCount = Integer.parseInt(countDataStrList[1]);
        // The constructor takes max first, so the parsed order is swapped: "3/10" gives max 10 and
        // remaining 3.
        return new CountData(maxCount, remainingCount);
    }
}
