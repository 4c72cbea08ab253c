/*
 * String-level helpers for XML and XMP text that use plain substring search instead of a parser.
 * Tags are matched only in the exact form "<name>" and "</name>", so attributes, whitespace or
 * nesting stop a match. Lookups use the first occurrence and return "" or the unchanged source
 * when nothing fits.
 */
package net.calmera.bookend.sdk.util;

public class XmlUtil
{
    
    /**
     * Only the first ten bytes, decoded with the platform default charset, are checked, so a
     * declaration after leading whitespace or a byte order mark longer than five bytes is missed.
     */
    public static boolean isXmlData(byte[] data)
    {
        boolean ret = false;
        
        int maxLen = 10;
        if (data.length <= maxLen)
        {
            maxLen = data.length;
        }
        String dataStr = new String(data, 0, maxLen);
        if (dataStr.indexOf("<?xml") != -1)
        {
            ret = true;
        }
        
        return ret;
    }
    
    public static String escapeXmlChar(String source)
    {
        // "&" must be replaced first, or the "&" of the inserted "&lt;" and "&gt;" would be
        // escaped again.
        source = source.replaceAll("&", "&amp;");
        // Only &, < and > are escaped; quotes stay unchanged.
        source = source.replaceAll("<", "&lt;");
        source = source.replaceAll(">", "&gt;");
        return source;
    }
    
    public static String getXmlNodeValue(String source, String nodeName)
    {
        String ret = "";
        String startNode = "<" + nodeName + ">";
        String endNode = "</" + nodeName + ">";
        int startIndex = source.indexOf(startNode);
        int endIndex = source.indexOf(endNode);
        
        // Uses the first start tag and the first end tag; if that end tag comes before the start
        // tag, "" is returned.
        if ((startIndex != -1) && (endIndex != -1))
        {
            if (startIndex < endIndex)
            {
                ret = source.substring((startIndex + startNode.length()), endIndex);
            }
        }
        return ret;
    }
    
    public static String getXmpData(String source, String tagName)
    {
        String ret = "";
        String startTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        int startIndex = source.indexOf(startTag);
        int endIndex = -1;
        
        ////////////////////////////////////////////
        // startTagが無い場合、終了
        ////////////////////////////////////////////
        if (startIndex == -1)
        {
            return ret;
        }
        
        int offset = startIndex + startTag.length();
        endIndex = source.indexOf(endTag, offset + startTag.length());
        
        ////////////////////////////////////////////
        // endTagが無い場合、終了
        ////////////////////////////////////////////
        if (endIndex == -1)
        {
            return ret;
        }
        
        // The result is the text from just after the start tag up to the end tag found by the
        // search above.
        ret = source.substring(offset, endIndex);
        return ret;
    }
    
    public static String replaceNodeData(String source, String nodeName, String newValue)
    {
        String ret = source;
        String startNode = "<" + nodeName + ">";
        String endNode = "</" + nodeName + ">";
        int startIndex = source.indexOf(startNode);
        int endIndex = source.indexOf(endNode);
        
        if ((startIndex != -1) && (endIndex != -1))
        {
            // The tags themselves are kept and only the text between them is replaced; otherwise
            // the source is returned as is.
            if (startIndex < endIndex)
            {
                ret = source.substring(0, (startIndex + startNode.length()));
                ret += newValue;
                ret += source.substring(endIndex);
            }
        }
        return ret;
    }
    
    public static String insertDataBefore(String source, String key, String addData)
    {
        String ret = source;
        // Only the first occurrence of key gets addData placed in front of it.
        int startIndex = source.indexOf(key);
        
        if (startIndex != -1)
        {
            ret = source.substring(0, startIndex);
            ret += addData;
            ret += source.substring(startIndex);
        }
        
        return ret;
    }
}
