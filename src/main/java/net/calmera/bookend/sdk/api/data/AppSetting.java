package net.calmera.bookend.sdk.api.data;

import android.content.Context;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.util.StringUtil;

/**
 * App setting for BookEnd SDK.
 */
public class AppSetting {

	/**
	 * Private so that getInstance and clear are the only ways to build the settings.
	 * prevent_screenshot starts true and the auth type starts at 1 (E-mail).
	 * cloud_library_custom_auth_url_user_stg and cloud_library_auth_id_title are not assigned
	 * here, so they stay null.
	 */
	private AppSetting() {
		init = false;
		environment = 0;
		owner_id = 0;
		custom_name = null;
		network_setting = NetworkSetting.getDefaultSetting();
		app_context = null;
		force_offline = false;
		s3_host_name = null;
		s3_bucket_name = null;
		app_name = null;
		icon_id = 0;
		mcbook = new MCBookSetting();
		delete_screen_shot = false;
		default_pdf_viewer = 0;
		pdf_viewer_type = 0;
		pdf_annotation_type = 0;
		pdf_annotation_custom_stamp = false;
		prohibit_emulator_and_rooted_device = 0;
		app_updated = false;
		app_version_old = null;
		krpdf_decrypting = false;
		prevent_screenshot = true;
		cloud_library_auth_type = 1;
		cloud_library_custom_auth_url = null;
		cloud_library_custom_auth_url_stg = null;
		cloud_library_use_old_url = false;
		cloud_library_cloud_front_fqdn = null;
		cloud_library_cloud_front_fqdn_stg = null;
		cloud_library_enable_delete_content = false;
		cloud_library_api_url_user_stg = null;
		review_request = false;
		destroy_app_data = false;
		view_content_info = new ViewContentInfo();
		view_content_info.start_viewing = false;
		suspended_start_view_param = null;
		billing = new InAppBilling();
		epub_viewer_setting = new EPUBViewerSetting();
		reading_log = new ReadingLogSetting();
	}

	/**
	 * 1: E-mail, 2: Custom Auth ID
	 */
	public int getCloudLibraryAuthType() {
		return cloud_library_auth_type;
	}

	/**
	 * 1: E-mail, 2: Custom Auth ID
	 */
	public void setCloudLibraryAuthType(int cloud_library_auth_type) {
		this.cloud_library_auth_type = cloud_library_auth_type;
	}

	/**
	 * Returns whether Cloud Library (Auth ID/E-mail) is already registered to device or not.
	 */
	public boolean isCloudLibraryRegistered() {
		// Only auth types 1 and 2 are valid. setCloudLibraryAuthType accepts any int, so a bad
		// value shows up here and in the other auth-ID accessors as IllegalArgumentException.
		switch(cloud_library_auth_type) {
		case 1:
			// Registered means the stored preference value passes StringUtil.isNotEmpty for the
			// current type.
			return StringUtil.isNotEmpty(getPref().getMailAddress());
		case 2:
			return StringUtil.isNotEmpty(getPref().getCustomAuthId());
		default:
			throw new IllegalArgumentException("invalid auth_type: " + cloud_library_auth_type);
		}
	}

	/**
	 * Returns registered Auth ID/E-mail.
	 */
	public String getCloudLibraryAuthID() {
		switch(cloud_library_auth_type) {
		case 1:
			return getPref().getMailAddress();
		case 2:
			return getPref().getCustomAuthId();
		default:
			throw new IllegalArgumentException("invalid auth_type: " + cloud_library_auth_type);
		}
	}

	/**
	 * Saves Auth ID/E-mail to device.
	 */
	public void setCloudLibraryAuthID(String userID) {
		// The ID goes to the preference slot of the current auth type. After switching type, reads
		// come from the other slot, so an ID saved under one type is not seen under the other.
		switch(cloud_library_auth_type) {
		case 1:
			getPref().setMailAddress(userID);
			break;
		case 2:
			getPref().setCustomAuthId(userID);
			break;
		default:
			throw new IllegalArgumentException("invalid auth_type: " + cloud_library_auth_type);
		}
	}

	/**
	 * Returns Auth ID Display Name. The mail address label for E-mail authentication.
	 */
	public String getCloudLibraryCustomAuthIdDispName() {
		switch(cloud_library_auth_type) {
		case 1:
			// Type 1 reads an SDK string resource through app_context, so app_context must already
			// be set. Type 2 reads the name saved in preferences.
			return app_context.getString(R.string.be_mail_address);
		case 2:
			return getPref().getCustomAuthIdDispName();
		default:
			throw new IllegalArgumentException("invalid auth_type: " + cloud_library_auth_type);
		}
	}

	/**
	 * Set Custom Auth ID Display Name.
	 */
	public void setCloudLibraryCustomAuthIdDispName(String name) {
		// Saved whatever the auth type is, but only read back for type 2.
		getPref().setCustomAuthIdDispName(name);
	}

	/**
	 * Returns Custom Auth URL.
	 */
	public String getCloudLibraryCustomAuthUrl() {
		return cloud_library_custom_auth_url;
	}

	/**
	 * Sets Custom Auth URL.
	 * @param url Custom Auth URL
	 */
	public void setCloudLibraryCustomAuthUrl(String url) {
		cloud_library_custom_auth_url = url;
	}

	/**
	 * Returns Custom Auth URL (Staging Server).
	 */
	public String getCloudLibraryCustomAuthUrlStg() {
		return cloud_library_custom_auth_url_stg;
	}

	/**
	 * Sets Custom Auth URL (Staging Server).
	 * @param url Custom Auth URL (Staging Server)
	 */
	public void setCloudLibraryCustomAuthUrlStg(String url) {
		cloud_library_custom_auth_url_stg = url;
	}

	/**
	 * Returns Custom Auth URL (User Staging Server).
	 */
	public String getCloudLibraryCustomAuthUrlUserStg() {
		return cloud_library_custom_auth_url_user_stg;
	}

	/**
	 * Sets Custom Auth URL (User Staging Server).
	 * @param url Custom Auth URL (User Staging Server)
	 */
	public void setCloudLibraryCustomAuthUrlUserStg(String url) {
		cloud_library_custom_auth_url_user_stg = url;
	}

	/**
	 * Get Cloud Library Auth ID/E-mail Entry Screen Title.
	 */
	public String getCloudLibraryAuthIdTitle() {
		return cloud_library_auth_id_title;
	}

	/**
	 * Set Cloud Library Auth ID/E-mail Entry Screen Title.
	 */
	public void setCloudLibraryAuthIdTitle(String title) {
		cloud_library_auth_id_title = title;
	}

	/**
	 * Returns temporarily stored email address entered from UI.
	 */
	public String getCloudLibraryTempEmail() {
		return getPref().getTempMailAddress();
	}

	/**
	 * Stores email address entered from UI temporarily.
	 */
	public void setCloudLibraryTempEmail(String email) {
		getPref().setTempMailAddress(email);
	}

	/**
	 * Returns whether to use CloudLibrary old S3 or not.
	 */
	public boolean getCloudLibraryUseOldUrl() {
		return cloud_library_use_old_url;
	}

	/**
	 * Whether to use old S3 API for Cloud Library.
	 * @param allow  False = use new file URL, True = use old S3 API
	 */
	public void setCloudLibraryUseOldUrl(boolean allow) {
		cloud_library_use_old_url = allow;
	}

	/**
	 * Get Cloud Library Cloud Front FQDN.
	 */
	public String getCloudLibraryCloudFrontFQDN() {
		return cloud_library_cloud_front_fqdn;
	}

	/**
	 * Set Cloud Library Cloud Front FQDN.
	 */
	public void setCloudLibraryCloudFrontFQDN(String cloud_front_fqdn) {
		cloud_library_cloud_front_fqdn = cloud_front_fqdn;
	}

	/**
	 * Get Cloud Library Cloud Front FQDN. (Staging Server)
	 */
	public String getCloudLibraryCloudFrontFQDNStg() {
		return cloud_library_cloud_front_fqdn_stg;
	}

	/**
	 * Set Cloud Library Cloud Front FQDN. (Staging Server)
	 */
	public void setCloudLibraryCloudFrontFQDNStg(String cloud_front_fqdn) {
		cloud_library_cloud_front_fqdn_stg = cloud_front_fqdn;
	}

	/**
	 * Get whether Cloud Library Delete Content is enabled.
	 */
	public boolean isCloudLibraryEnableDeleteContent() {
		return cloud_library_enable_delete_content;
	}

	/**
	 * Set whether Cloud Library Delete Content is enabled.
	 */
	public void setCloudLibraryEnableDeleteContent(boolean enable) {
		cloud_library_enable_delete_content = enable;
	}

	/**
	 * Get Cloud Library API base URL. (User Staging Server, environment 3)
	 */
	public String getCloudLibraryApiUrlUserStg() {
		return cloud_library_api_url_user_stg;
	}

	/**
	 * Set Cloud Library API base URL. (User Staging Server, environment 3)
	 * @param url base URL ending with "/", API names are appended to it
	 */
	public void setCloudLibraryApiUrlUserStg(String url) {
		cloud_library_api_url_user_stg = url;
	}

	/**
	 * Creates the shared instance on first use. Later calls return that same object until clear()
	 * replaces it.
	 */
	public static AppSetting getInstance() {
		if(_this == null) {
			_this = new AppSetting();
		}
		return _this;
	}

	/**
	 * Replaces the shared instance with fresh defaults. References obtained earlier still point to
	 * the old object and keep its values.
	 */
	public static void clear() {
		_this = new AppSetting();
	}

	/**
	 * This and the other setting holders are inner, non-static classes. Creating one needs an
	 * enclosing AppSetting, e.g. setting.new ViewContentInfo().
	 */
	public class ViewContentInfo {
		/**
		 * If content viewing started, set to true.
		 */
		public boolean start_viewing;

		/**
		 * If content is during viewing, set to true.
		 */
		public boolean viewing;

		/**
		 * Content info during viewing. Or Content info to restore viewing.
		 */
		public ContentInfo content_info;

		public ViewContentInfo() {
			start_viewing = false;
			viewing = false;
			content_info = null;
		}
	}

	public class InAppBilling {
		/**
		 * Whether enable In-App Billing or not.
		 */
		public boolean enable;

		/**
		 * Google Play public key.
		 */
		public String public_key;

		public InAppBilling() {
			enable = false;
			public_key = null;
		}
	}

	/**
	 * auto_columns starts null, so the default two-page logic applies until true or false is set.
	 */
	public class MCBookSetting {
		/**
		 * MC Books 2-pages spread mode.
		 * <p>Non-Null value is effective. (<code>false/true</code> will be applied), If <code>null</code> is set, default logic will be applied.</p>
		 */
		public Boolean auto_columns;

		public MCBookSetting() {
			auto_columns = null;
		}
	}

	public class EPUBViewerSetting {
		/**
		 * Whether to hide ID and page number on table of contents.
		 */
		public boolean hide_page_on_toc;

		/**
		 * Whether to hide ID and page number on marker list.
		 */
		public boolean hide_page_on_bookmark;

		/**
		 * Whether to hide ID and page number on search result.
		 */
		public boolean hide_page_on_search_result;

		/**
		 * Whether to enable free hand drawing on content.
		 */
		public boolean enable_freehand_drawing;

		/**
		 * Whether to show title on each button on toolbar.
		 */
		public boolean show_toolbar_button_title;

		/**
		 * Page animation type. (Page turning on next and new chapter)
		 */
		public int page_animation_type;

		/**
		 * Fixed layout position type.
		 */
		public int page_position_type;

		/**
		 * Whether to enable multiple text marker function on view screen, or not.
		 */
		public boolean enable_text_marker;

		/**
		 * Whether to enable Text-to-Speech function or not.
		 */
		public boolean enable_tts;

		/**
		 * Only show_toolbar_button_title starts true. Both type ints start at 1 and every other
		 * flag starts false.
		 */
		public EPUBViewerSetting() {
			hide_page_on_toc = false;
			hide_page_on_bookmark = false;
			hide_page_on_search_result = false;
			enable_freehand_drawing = false;
			show_toolbar_button_title = true;
			page_animation_type = 1;
			page_position_type = 1;
			enable_text_marker = false;
			enable_tts = false;
		}
	}

	public class ReadingLogSetting {
		/**
		 * Whether to enable Reading log or not.
		 */
		public boolean enable;

		/**
		 * URL (Live Server)
		 */
		public String url_send_reading_log;

		/**
		 * URL (Staging Server)
		 */
		public String url_send_reading_log_stg;

		/**
		 * URL (User Staging Server)
		 */
		public String url_send_reading_log_user_stg;

		/**
		 * Logging is off by default. The user staging URL starts equal to the staging URL.
		 */
		public ReadingLogSetting() {
			enable = false;
			url_send_reading_log = "https://reading-log.example/BookEnd/SendReadingLog";
			url_send_reading_log_stg = "https://reading-log-stg.example/BookEnd/SendReadingLog";
			url_send_reading_log_user_stg = "https://reading-log-stg.example/BookEnd/SendReadingLog";
		}
	}

	/**
	 * Initialize flag.
	 */
	public boolean init;

	/**
	 * Environment
	 */
	public int environment;

	/**
	 * Setting ID for owner key.
	 */
	public int owner_id;

	/**
	 * Optional. Allows to specify string for customize.
	 */
	public String custom_name;

	/**
	 * Network setting
	 * @see NetworkSetting
	 */
	public NetworkSetting network_setting;

	/**
	 * Application Context.
	 */
	public Context app_context;

	/**
	 * Force offline mode.
	 */
	public boolean force_offline;

	/**
	 * Host name for S3 cloud library.
	 */
	public String s3_host_name;

	/**
	 * Bucket name for S3 cloud library.
	 */
	public String s3_bucket_name;

	/**
	 * App name.
	 */
	public String app_name;

	/**
	 * Resource ID of App icon image.
	 */
	public int icon_id;

	/**
	 * Whether delete screenshot file.
	 */
	public boolean delete_screen_shot;

	/**
	 * Internal PDF viewer type.
	 */
	public int default_pdf_viewer;

	/**
	 * Type of PDF viewer.
	 */
	public int pdf_viewer_type;

	/**
	 * Annotation function type within PDF viewer.
	 */
	public int pdf_annotation_type;

	/**
	 * Whether custom stamps added by user can be selected in PDF annotation.
	 */
	public boolean pdf_annotation_custom_stamp;

	/**
	 * Whether to prohibit app start on emulator or rooted device.
	 */
	public int prohibit_emulator_and_rooted_device;

	/**
	 * Cache of old app version name.
	 */
	public String app_version_old;

	/**
	 * Whether to request a review or not.
	 */
	public boolean review_request;

	/**
	 * Whether to destroy app data.
	 */
	public boolean destroy_app_data;

	/**
	 * MC Books setting.
	 * @see MCBookSetting
	 */
	public MCBookSetting mcbook;

	/**
	 * EPUB Viewer setting.
	 * @see EPUBViewerSetting
	 */
	public EPUBViewerSetting epub_viewer_setting;

	/**
	 * Reading Log setting.
	 * @see ReadingLogSetting
	 */
	public ReadingLogSetting reading_log;

	/**
	 * Whether decrypting KRPDF global flag or not.
	 */
	public boolean krpdf_decrypting;

	/**
	 * Whether to prevent screenshot while viewing. (default: true)
	 */
	public boolean prevent_screenshot;

	/**
	 * InApp Billing settings info.
	 */
	public InAppBilling billing;

	/**
	 * Whether the app has been updated.
	 */
	public boolean app_updated;

	/**
	 * ViewContentInfo of opening content and current viewing.
	 */
	public ViewContentInfo view_content_info;

	/**
	 * StartViewContentParam to use when viewing content after Passcode input.
	 */
	public StartViewContentParam suspended_start_view_param;

	/**
	 * Cloud Library Authentication Type. (E-mail or Custom Auth ID)
	 */
	private int cloud_library_auth_type;

	/**
	 * Custom Auth URL.
	 */
	private String cloud_library_custom_auth_url;

	/**
	 * Custom Auth URL. (Staging Server)
	 */
	private String cloud_library_custom_auth_url_stg;

	/**
	 * Custom Auth URL. (User Staging Server)
	 */
	private String cloud_library_custom_auth_url_user_stg;

	/**
	 * Title for AuthID/E-mail entry.
	 */
	private String cloud_library_auth_id_title;

	/**
	 * Use old S3 API for Cloud Library.
	 */
	private boolean cloud_library_use_old_url;

	/**
	 * Cloud Front FQDN for Cloud Library.
	 */
	private String cloud_library_cloud_front_fqdn;

	/**
	 * Cloud Front FQDN for Cloud Library. (Staging server)
	 */
	private String cloud_library_cloud_front_fqdn_stg;

	/**
	 * Whether Cloud Library Delete Content is enabled.
	 */
	private boolean cloud_library_enable_delete_content;

	/**
	 * API base URL for Cloud Library. (User Staging Server)
	 */
	private String cloud_library_api_url_user_stg;

	/**
	 * Preferences to keep data semipermanently.
	 */
	private Preferences getPref() {
		// Looks up preferences from app_context on every call. Every preference-backed accessor
		// therefore depends on app_context having been set, since it is null after construction.
		return Preferences.getInstance(app_context);
	}

	/**
	 * Shared instance; null until the first getInstance call.
	 */
	private static AppSetting _this;
}
