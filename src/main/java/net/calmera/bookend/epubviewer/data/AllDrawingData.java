/*
 * Holds the freehand drawing data of a whole book as an ordered list of per-page stroke sets, and
 * converts it to and from a JSON array. Writing asks each PageDrawingData for its own object in
 * list order. Reading does the reverse and keeps exactly one list entry per array entry, so the
 * list and the array stay the same length.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.ArrayList;

import net.calmera.bookendlib.Logput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDrawingData {

    private ArrayList<PageDrawingData> itemList;

    public AllDrawingData() {
        itemList = new ArrayList<PageDrawingData>();
    }
    /**
     * create JSONArray from item list, and return it.
     *
     * @return JSONArray
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray allData = new JSONArray();
        for (int ix = 0; ix < itemList.size(); ix++) {
            PageDrawingData pageData = itemList.get(ix);
            JSONObject jsonObject = pageData.getJSONObject();
            allData.put(jsonObject);
        }
        return allData;
    }

    /**
     * create instance from JSONArray
     * @param allDataArray JSONArray
     * @return AllDrawingData
     * @throws JSONException
     */
    public static AllDrawingData createFromJSONArray(JSONArray allDataArray)
            throws JSONException, ParseException {
        AllDrawingData allDrawingData = new AllDrawingData();
        // A null array gives an empty instance instead of an exception.
        if (allDataArray != null) {
            for (int ix = 0; ix < allDataArray.length(); ix++) {
                try {
                    // optJSONObject gives null for an entry that is not an object, and the page
                    // parser turns null into an empty page.
                    PageDrawingData pageData = PageDrawingData.createFromJSOObject(allDataArray.optJSONObject(ix));
                    allDrawingData.getItemList().add(pageData);
                } catch (Throwable throwable) {
                    // ignore
                    Logput.e("ignored exception", throwable);
                    // A page whose parsing throws is replaced by an empty page rather than
                    // dropped, so position ix in the list still matches position ix in the array.
                    allDrawingData.getItemList().add(new PageDrawingData());
                }
            }
        }
        return allDrawingData;
    }

    @Override
    public String toString() {
        return "AllDrawingData{" +
                "itemList=" + itemList +
                '}';
    }

    public ArrayList<PageDrawingData> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<PageDrawingData> itemList) {
        this.itemList = itemList;
    }
}
