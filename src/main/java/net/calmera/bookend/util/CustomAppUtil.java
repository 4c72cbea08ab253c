/*
 * Reads per-build configuration from string resources and converts each one into the type callers
 * need. Most flags are true only for the exact text "1". Numeric settings go through
 * Integer.parseInt, some with a default of 0 or 1 when the text is empty. Text settings are
 * returned as they are, or replaced with an empty string, a second resource or a fixed URL. Every
 * method is static and keeps no state; each resolves its resources through the Context it is
 * given.
 */
package net.calmera.bookend.util;

import android.content.Context;
import android.graphics.Color;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.util.StringUtil;

public class CustomAppUtil {
    /**
     * The owner_id resource is parsed as a decimal int, so text that is not numeric makes parseInt
     * throw NumberFormatException.
     */
    public static int getOwnerID(Context context) {
        return Integer.parseInt(context.getString(R.string.owner_id));
    }
    public static String getCustomName(Context context) {
        return context.getString(R.string.custom_name);
    }
    public static String getHelpURL(Context context) {
        return context.getString(R.string.help_url);
    }
    /**
     * The button is hidden only when the resource text equals "1" exactly; "0", empty or any other
     * text keeps it shown.
     */
    public static boolean isHideStoreButton(Context context) {
        return context.getString(R.string.store_flag).equals("1");
    }
    public static boolean isHideCloudLibraryButton(Context context) {
        return context.getString(R.string.webshelf_btn_flag).equals("1");
    }
    public static boolean isEnableCustomAuth(Context context) {
        return context.getString(R.string.custom_auth).equals("1") ? true : false;
    }
    /**
     * Unlike the equals-based flags, this parses the text as an int, so "01" also counts as true,
     * while empty or non-numeric text throws NumberFormatException instead of giving false.
     */
    public static boolean getSuggestRegisteringCloudLibrary(Context context) {
        String str = context.getString(R.string.suggest_registering_cloudlibrary);
        if (str != null) {
            if (Integer.parseInt(str) == 1) {
                return true;
            }
        }
        return false;
    }
    public static String getInAppBillingPublicKey(Context context) {
        return context.getString(R.string.inAppBilling_publicKey);
    }
    /**
     * The timeout, retry count and retry interval are returned as raw text, and callers do any
     * numeric conversion themselves.
     */
    public static String getNetworkTimeout(Context context) {
        return context.getString(R.string.network_timeout);
    }
    public static String getNetworkRetryCount(Context context) {
        return context.getString(R.string.network_retry_count);
    }
    public static String getNetworkRetryInterval(Context context) {
        return context.getString(R.string.network_retry_interval);
    }
    public static String getMCBookOptionAutoColumns(Context context) {
        return context.getString(R.string.mcb_opt_autocolumns);
    }
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }
    /**
     * Turns a null result into an empty string, so callers never receive null here or from the
     * message getter below.
     */
    public static String getSuggestRegisteringCloudLibraryTitle(Context context) {
        String str = context.getString(R.string.suggest_registering_cloudlibrary_title);
        if (str == null) str = "";
        return str;
    }
    public static String getSuggestRegisteringCloudLibraryMsg(Context context) {
        String str = context.getString(R.string.suggest_registering_cloudlibrary_msg);
        if (str == null) str = "";
        return str;
    }
    /**
     * Uses the same parseInt test as getSuggestRegisteringCloudLibrary: a value of 1 turns on
     * reading-log support.
     */
    public static boolean hasReadingLogFunc(Context context) {
        String str = context.getString(R.string.reading_log_flag);
        if (str != null) {
            if (Integer.parseInt(str) == 1) {
                return true;
            }
        }
        return false;
    }
    public static boolean getReadingLogShowNotify(Context context) {
        String str = context.getString(R.string.reading_log_show_notify);
        if (str != null) {
            if (Integer.parseInt(str) == 1) {
                return true;
            }
        }
        return false;
    }
    /**
     * A non-empty custom title overrides the default reading_log_dialog_title, and an empty custom
     * value falls back to that default. The body, yes-button and no-button getters below follow
     * the same custom-then-default pattern.
     */
    public static String getReadingLogConfirmDialogTitle(Context context) {
        String  str = context.getString(R.string.custom_reading_log_dialog_title);
        if (str == null || str.isEmpty()) {
            return context.getString(R.string.reading_log_dialog_title);
        }
        return str;
    }
    public static String getReadingLogConfirmDialogMessage(Context context) {
        String  str = context.getString(R.string.custom_reading_log_dialog_body);
        if (str == null || str.isEmpty()) {
            return context.getString(R.string.reading_log_dialog_body);
        }
        return str;
    }

    public static String getReadingLogConfirmDialogButtonYes(Context context) {
        String  str = context.getString(R.string.custom_reading_log_dialog_yes);
        if (str == null || str.isEmpty()) {
            return context.getString(R.string.reading_log_dialog_yes);
        }
        return str;
    }

    public static String getReadingLogConfirmDialogButtonNo(Context context) {
        String  str = context.getString(R.string.custom_reading_log_dialog_no);
        if (str == null || str.isEmpty()) {
            return context.getString(R.string.reading_log_dialog_no);
        }
        return str;
    }
    /**
     * Production, staging and customer-staging reading-log endpoints come from separate resources,
     * and the caller chooses among them.
     */
    public static String getReadingLogUrl(Context context) {
        return context.getString(R.string.reading_log_url);
    }
    public static String getReadingLogUrlStg(Context context) {
        return context.getString(R.string.reading_log_url_stg);
    }
    public static String getReadingLogUrlCustomerStg(Context context) {
        return context.getString(R.string.reading_log_url_customer_stg);
    }
    /**
     * substring(1) drops the leading character, such as '#', and reads the rest as hex. Parsing as
     * a long and then casting keeps the low 32 bits, so "#FF112233" becomes ARGB 0xFF112233 as a
     * negative int, a value Integer.parseInt would reject as out of range. Six hex digits such as
     * "#112233" leave alpha at 0, which is fully transparent. An empty resource gives opaque
     * black.
     */
    public static int getSplashBackgroundColor(Context context) {
        String str = context.getString(R.string.splash_background_color);
        if (StringUtil.isNotEmpty(str)) {
            return (int)Long.parseLong(str.substring(1), 16);
       }
        return Color.BLACK;
    }

    /**
     * This null-guarded test for exactly "1" is the pattern that the boolean getters below share.
     */
    public static boolean getNovatiumGetEmailFromMDM(Context context) {
        String str = context.getString(R.string.novatium_get_email_from_mdm);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean getWeblibUseAuthorizedEmail(Context context) {
        String str = context.getString(R.string.weblib_use_authorized_email);
        return (str != null && str.equals("1")) ? true : false;
    }
    /**
     * Empty text maps to type 0; otherwise the number is parsed, so "2" gives 2.
     * getPdfAnnotationType works the same way.
     */
    public static int getPdfViewerType(Context context) {
        String str = context.getString(R.string.pdf_viewer_type);
        return (StringUtil.isNotEmpty(str)) ? Integer.parseInt(str) : 0;
    }
    public static boolean getRequiredPrivacyPolicy(Context context) {
        String str = context.getString(R.string.custom_require_privacy_policy);
        return (str != null && str.equals("1")) ? true : false;
    }
    /**
     * Falls back to a fixed default policy URL when the custom resource is empty or null.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        String str = context.getString(R.string.custom_privacy_policy_url);
        return StringUtil.isEmpty(str) ? "http://www.vendor.example/policy/ios_policy.html" : str;
    }
    public static boolean isEnableAppMessage(Context context) {
        String str = context.getString(R.string.enable_app_message);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static String getCloudFrontFQDN(Context context) {
        return context.getString(R.string.cloud_front_fqdn);
    }
    public static String getCloudFrontFQDNStg(Context context) {
        return context.getString(R.string.cloud_front_fqdn_stg);
    }
    public static int getPdfAnnotationType(Context context) {
        String str = context.getString(R.string.pdf_annotation_type);
        return (StringUtil.isNotEmpty(str)) ? Integer.parseInt(str) : 0;
    }
    public static boolean isPdfAnnotationUseCustomStamp(Context context) {
        String str = context.getString(R.string.pdf_annotation_custom_stamp);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean isEnableDeleteFromCloudLibrary(Context context) {
        String str = context.getString(R.string.delete_from_cloud_library);
        return (str != null && str.equals("1")) ? true : false;
    }
    /**
     * Returns an int level rather than a true/false flag, with 0 when the text is empty.
     */
    public static int getProhibitEmulatorAndRootedDevice(Context context) {
        String str = context.getString(R.string.prohibit_emulator_and_rooted_device);
        return (StringUtil.isNotEmpty(str)) ? Integer.parseInt(str) : 0;
    }
    public static boolean getEpubHidePageOnToc(Context context) {
        String str = context.getString(R.string.epub_hide_page_on_toc);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean getEpubHidePageOnBookmark(Context context) {
        String str = context.getString(R.string.epub_hide_page_on_bookmark);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean getEpubHidePageOnSearchResult(Context context) {
        String str = context.getString(R.string.epub_hide_page_on_search_result);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean getEpubEnableFreehandDrawing(Context context) {
        String str = context.getString(R.string.epub_enable_freehand_drawing);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static boolean getEpubShowToolbarButtonTitle(Context context) {
        String str = context.getString(R.string.epub_show_toolbar_button_title);
        return (str != null && str.equals("1")) ? true : false;
    }
    /**
     * Empty text defaults to 1 rather than 0, unlike the PDF getters; getEpubPagePositionType and
     * getAdjustEnvironment use the same default.
     */
    public static int getEpubPageAnimationType(Context context) {
        String str = context.getString(R.string.epub_page_animation_type);
        if (str.isEmpty()) str = "1";
        return Integer.parseInt(str);
    }
    public static int getEpubPagePositionType(Context context) {
        String str = context.getString(R.string.epub_page_position_type);
        if (str.isEmpty()) str = "1";
        return Integer.parseInt(str);
    }
    public static boolean getRefreshAllCloudLibraryDataOnUpdated(Context context) {
        String str = context.getString(R.string.refresh_all_cloud_library_data_on_updated);
        return (str != null && str.equals("1")) ? true : false;
    }
    public static String getAdjustAppToken(Context context) {
        return context.getString(R.string.adjust_token);
    }
    public static int getAdjustEnvironment(Context context) {
        String str = context.getString(R.string.adjust_environment);
        if (str.isEmpty()) str = "1";
        return Integer.parseInt(str);
    }
}
