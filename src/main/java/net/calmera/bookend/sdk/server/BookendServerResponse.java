package net.calmera.bookend.sdk.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response analyzing class
 */
public class BookendServerResponse {

    /**
     * Build response data as HashMap from response analyzed by XmlPullparser.
     * @param parser XmlPullParser parsed Http response xml data.
     * @return analyzed response data as HashMap
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static HashMap<String, String> getResponseHashMap(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Return null parameter if argument parser is null.
        if (parser == null) {
            // Callers that index into the result without a null check will fail when the parser is
            // null.
            return null;
        }

        // Analyze all texts by "depth-first search" method
        HashMap<String, String> stack = new HashMap<String, String>();

        // The loop below tests this saved type, not the one reached by the next call. So the root
        // start tag is taken here and recorded only as rootName.
        int parserEventType = parser.getEventType();
        parser.next();       // Goto child node
        String rootName = parser.getName();  // Save "Root" node
        String currentNodeName = null;
        String currentNodeValue = null;
        // Each key gets the last text seen before its end tag. A repeated tag name replaces the
        // earlier value, so only the last occurrence is kept.
        while (parserEventType != XmlPullParser.END_DOCUMENT) {

            switch (parserEventType) {
                case XmlPullParser.START_TAG:
                    // Save node name as current node name
                    currentNodeName = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    // Save node value as current value
                    currentNodeValue = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    // Put name and value to node stack
                    if(!parser.getName().equals(rootName)) {
                        stack.put(currentNodeName, currentNodeValue);
                        // Reset so text from one element does not carry over to the next end tag.
                        currentNodeName = null;
                        currentNodeValue = null;
                    }
                    break;
            }

            // Goto next node
            parserEventType = parser.next();
        }

        return stack;
    }

    /**
     * Build response data as List from response analyzed by XmlPullParser.
     * @param parser XmlPullParser parsed Http response xml data.
     * @return analyzed response data as ArrayList
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static ArrayList<ArrayList<String>> getResponseList(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Return null parameter if argument parser is null.
        if (parser == null) {
            return null;
        }

        // Analyze all texts by "depth-first search" method
        ArrayList<ArrayList<String>> rowList = new ArrayList<ArrayList<String>>();

        // Rows are started only on a start tag, so text or an end tag before the first start tag
        // finds no row.
        ArrayList<String> stack = null;

        int parserEventType = parser.getEventType();
        // As in getResponseHashMap, the root start tag is consumed here and never reaches the
        // switch.
        parser.next();       // Goto child node
        String rootName = parser.getName();  // Save "Root" node
        while (parserEventType != XmlPullParser.END_DOCUMENT) {

            switch (parserEventType) {
                case XmlPullParser.START_TAG:
                    // Save node name as current node name
                    stack = new ArrayList<String>();
                    // Each row is [tagName] or [tagName, text]. An element with no text is added
                    // as a one-element row.
                    stack.add(0, parser.getName());
                    break;
                case XmlPullParser.TEXT:
                    // Save node value as current value
                    stack.add(1, parser.getText());
                    break;
                case XmlPullParser.END_TAG:
                    // Put name and value to node stack
                    if(!parser.getName().equals(rootName)) {
                        // The same row object is added, so each child element becomes one row, in
                        // document order.
                        rowList.add(stack);
                    }
                    break;
            }

            // Goto next node
            parserEventType = parser.next();
        }

        return rowList;
    }

    /**
     * Build response data as List from response analyzed by XmlPullParser. Nested tag names are
     * joined with "_" as keys.
     * @param parser XmlPullParser parsed Http response xml data.
     * @param valueList ArrayList
     * @param parentKeyName
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static void getResponseListRecursive(XmlPullParser parser, ArrayList<ArrayList<NameValuePair>> valueList, String parentKeyName) throws IOException, XmlPullParserException {

        // Each call returns at the first end tag it meets, which is the end tag of the element it
        // was called for. The top-level call ends at the first end tag at its own level.
        while(true) {

            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    // An empty parentKeyName marks the top level, and each top-level element opens
                    // a new row. parentKeyName must not be null.
                    if (parentKeyName.length() == 0)
                        valueList.add(new ArrayList<NameValuePair>());
                    // Nested names are joined with "_". For example, <Item><Title>x</Title></Item>
                    // adds ("Item_Title", "x") to the row opened for Item.
                    String keyName = (parentKeyName.length() > 0)
                            ? parentKeyName + "_"
                            + parser.getName() : parser.getName();
                    getResponseListRecursive(parser, valueList, keyName);
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText();
                    // Only non-empty text is decoded. URLDecoder.decode(String) uses the platform
                    // default charset.
                    if (StringUtil.isNotEmpty(value))
                        value = URLDecoder.decode(value);
                    // Values always go into the last row, so text must come after some row has
                    // been opened.
                    valueList.get(valueList.size() - 1).add(
                            new NameValuePair(parentKeyName, value));
                    break;
                case XmlPullParser.END_TAG:
                    return;
            }
        }
    }
}
