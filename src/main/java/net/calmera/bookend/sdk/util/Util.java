/*
 * Static helpers used across the SDK for hex and Base64 encoding, random bytes, file checks, host
 * lookup, locale and version strings, URL query handling, stream copying and multi-language
 * messages. Each method is stateless and works only on its arguments or the platform, so they can
 * be called in any order. Several others build on parseIntIgnoreException, copyStream and
 * getLanguage. Failures are mostly logged through Logput and turned into null, a default value or
 * an unchanged input rather than thrown.
 */
package net.calmera.bookend.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import net.calmera.bookendlib.Logput;

public class Util
{
    
    /**
     * A new SecureRandom is made on each call; a negative byteNum fails when the array is
     * allocated.
     */
    public static byte[] genRandomData(int byteNum)
    {
        byte[] data = new byte[byteNum];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(data);
        return data;
    }
    
    /**
     * Produces lowercase hex, two characters per byte, e.g. {5, -1} gives "05ff"; both null and
     * empty input return null, not "".
     */
    public static String base16enc(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        
        if (data.length < 1)
        {
            return null;
        }
        
        StringBuffer sb = new StringBuffer(data.length * 2);
        
        for (int i = 0; i < data.length; i++)
        {
            // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff" and not a
            // sign-extended "ffffffff".
            int temp = data[i] & 0xff;
            if (temp < 0x10)
            {
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        
        return sb.toString();
    }
    
    /**
     * Null or empty input returns null, so base16dec(base16enc(x)) keeps that convention; a pair
     * that is not valid hex makes parseInt throw NumberFormatException.
     */
    public static byte[] base16dec(String data)
    {
        if ((data == null) || (data.length() < 1))
        {
            return null;
        }
        
        if ((data.length() % 2) != 0)
        {
            throw new IllegalArgumentException("string length is not even.");
        }
        
        byte[] bin = new byte[data.length() / 2];
        int binIndex = 0;
        
        for (int index = 0; index < data.length();)
        {
            // Each two-character slice is read as an unsigned value and narrowed, e.g. "0aff"
            // gives {0x0a, (byte)0xff = -1}.
            bin[binIndex] = (byte)(Integer.parseInt(data.substring(index, index + 2), 16));
            
            index += 2;
            binIndex++;
        }
        
        return bin;
    }
    
    /**
     * Only strings longer than byteNum*2 are cut, e.g. "a1b2c3" with byteNum 2 becomes "a1b2";
     * shorter strings pass through and can yield fewer bytes.
     */
    public static byte[] base16dec(String data, int byteNum)
    {
        if (data == null)
        {
            return null;
        }
        
        if (data.length() > (byteNum * 2))
        {
            data = data.substring(0, byteNum * 2);
        }
        
        return Util.base16dec(data);
    }
    
    public static String base64enc(byte[] bin)
    {
        byte[] temp = Base64.encode(bin, Base64.DEFAULT);
        // The last byte is dropped because Base64.DEFAULT ends the output with a newline; inner
        // line breaks that DEFAULT adds for long input remain.
        return new String(temp, 0, temp.length - 1);
    }
    
    public static byte[] base64dec(String str)
    {
        return Base64.decode(str, Base64.DEFAULT);
    }
    
    public static boolean checkFile(File file)
    {
        if (file == null)
        {
            return false;
        }
        
        // True for directories too, since only existence is checked.
        final boolean ret = file.exists();
        
        return ret;
    }
    
    public static boolean checkFile(String filePath)
    {
        if (StringUtil.isEmpty(filePath) == true)
        {
            return false;
        }
        
        return Util.checkFile(new File(filePath));
    }
    
    public static String getIPAddressFromHost(String hostname)
    {
        String ipAddress = null;
        if (hostname != null)
        {
            try
            {
                final InetAddress[] addresses = InetAddress.getAllByName(hostname);
                // Returns the first IPv4 address in resolution order; IPv6-only hosts, a null
                // hostname and unknown hosts all give null.
                for (InetAddress address : addresses)
                {
                    if (address instanceof Inet4Address)
                    {
                        ipAddress = address.getHostAddress();
                        break;
                    }
                }
            }
            catch (UnknownHostException e)
            {
                Logput.w("getIPAddressFromHost()", e);
            }
        }
        Logput.v("Host: " + hostname + " , IPAddress: " + ipAddress);
        return ipAddress;
    }
    
    public static String getLanguage()
    {
        final String language = Locale.getDefault().toString();
        // JPのみ例外
        if (StringUtil.isEmpty(language) == false)
        {
            // Locale.toString uses an underscore such as "en_US"; only Japanese in Japan is
            // rewritten with a hyphen, all other locales keep the underscore.
            if (language.equals("ja_JP") == true)
            {
                return "ja-JP";
            }
        }
        return language;
    }
    
    public static String getAppVer(Context context)
    {
        String versionName = null;
        
        try
        {
            // Null is returned when the package lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logput.e(e.getMessage(), e);
        }
        return versionName;
    }
    
    public static HashMap<String, String> getQueryParameters(Uri uri)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String queryEnc = uri.getEncodedQuery();
        if (queryEnc != null)
        {
            // Splitting is done on the still-encoded query, so an encoded "&" or "=" inside a
            // value does not split it, and decoding happens after.
            String[] params = queryEnc.split("&");
            for (String param : params)
            {
                String[] keyVal = param.split("=");
                // A pair without "=" or with an empty value (e.g. "a=") splits to one element and
                // is dropped; "k=a=b" keeps only "a"; a repeated key keeps the last value.
                if (keyVal.length >= 2)
                {
                    map.put(Uri.decode(keyVal[0]), Uri.decode(keyVal[1]));
                }
            }
        }
        return map;
    }
    
    public static String addQueryParameterUrl(String url, String key, String value)
        throws UnsupportedEncodingException
    {
        if (url.indexOf("?") < 0)
        {
            url = url + "?";
        }
        else
        {
            url = url + "&";
        }
        url = url + key;
        url = url + "=";
        url = url + URLEncoder.encode(value, "UTF-8");
        return url;
    }
    
    public static int parseIntIgnoreException(String target, int defaultValue)
    {
        int ret = defaultValue;
        try
        {
            // A null target also throws NumberFormatException here, so it yields defaultValue.
            ret = Integer.parseInt(target);
        }
        catch (NumberFormatException e)
        {
            //PASS
        }
        return ret;
    }
    
    public static int compareVersionString(String version, String otherVersion)
    {
        if (otherVersion == null)
        {
            otherVersion = "";
        }
        if (version == null)
        {
            version = "";
        }
        
        int ret = 0;
        String[] bookendels = version.split("\\.");
        String[] otherels = otherVersion.split("\\.");
        
        for (int i = 0; i < 4; i++)
        {
            int bookendval = 0;
            int otherval = 0;
            
            if (bookendels.length > i)
            {
                bookendval = Util.parseIntIgnoreException(bookendels[i], 0);
            }
            if (otherels.length > i)
            {
                otherval = Util.parseIntIgnoreException(otherels[i], 0);
            }
            if (bookendval < otherval)
            {
                ret = -1;
                break;
            }
            else if (bookendval > otherval)
            {
                ret = 1;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Copies until end of stream without flushing or closing either stream, leaving that to the
     * caller.
     */
    public static void copyStream(InputStream input, OutputStream output, int buffSize)
        throws IOException
    {
        final byte[] buff = new byte[buffSize];
        int len = 0;
        
        while ((len = input.read(buff, 0, buffSize)) != -1)
        {
            output.write(buff, 0, len);
        }
    }
    
    public static File copyResourceRawFile(Context context, String resourceName, File destFile)
        throws IOException, FileNotFoundException
    {
        // The file is read through the class loader as a Java resource, not from Android's
        // resource tables, and destFile is overwritten.
        final InputStream input = context.getClassLoader().getResource(resourceName).openStream();
        
        final FileOutputStream output = new FileOutputStream(destFile);
        
        Util.copyStream(input, output, 4096);
        
        input.close();
        
        output.close();
        
        return destFile;
    }
    
    public static void openURL(Activity activity, String url)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag makes the viewer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    
    /**
     * Expects "tag;message;tag;message…"; a message is picked when the locale starts with its tag,
     * e.g. locale "fr-FR" and "en;Hello;fr;Bonjour" match at i=2 and give "Bonjour".
     */
    public static String getLocaleMessageFromMultiLanguageString(String localeMsg, String locale)
    {
        if (StringUtil.isEmpty(localeMsg))
        {
            return localeMsg;
        }
        if (locale == null)
        {
            locale = Util.getLanguage();
        }
        String[] msgArray = localeMsg.split(";");
        if (msgArray.length == 1)
        {
            // 多言語化されていない文字列はそのまま返す
            return localeMsg;
        }
        String newMsg = "";
        for (int i = 0; i < msgArray.length; i = i + 2)
        {
            // The length check skips a trailing tag that has no message after it.
            if (locale.startsWith(msgArray[i]) && msgArray.length > (i + 1))
            {
                newMsg = msgArray[i + 1];
                break;
            }
        }
        // This also applies when the matched message is empty.
        if (StringUtil.isEmpty(newMsg) && msgArray.length > 1)
        {
            // 端末のLanguageに一致するメッセージがなければfor文の最初のメッセージを返す
            newMsg = msgArray[1];
        }
        
        if (StringUtil.isEmpty(newMsg) == false)
        {
            // 改行対応
            newMsg = newMsg.replaceAll("%n", "\\\n");
        }
        
        return newMsg;
    }
    
    public static String getLocaleMessageFromMultiLanguageString(String localeMsg)
    {
        return Util.getLocaleMessageFromMultiLanguageString(localeMsg, null);
    }
    
    /**
     * Null is skipped and any Throwable from close, including runtime errors, is logged and
     * swallowed.
     */
    public static void closeStream(Closeable stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (Throwable e)
        {
            Logput.i("Ignored Exception: " + e.getMessage(), e);
        }
    }
    
    public static void sleep(int milliSec)
    {
        try
        {
            // An interruption ends the sleep early and is only logged.
            Thread.sleep(milliSec);
        }
        catch (Throwable e)
        {
            Logput.i("Ignored Exception: " + e.getMessage(), e);
        }
    }
}
