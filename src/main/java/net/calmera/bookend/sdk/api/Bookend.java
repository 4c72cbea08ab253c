/*
 * Static entry point for the SDK. Each public method passes its argument unchanged to the static
 * exec method of one implementation class and returns that call's result, if it has one. The class
 * holds no state of its own, so any ordering between calls, such as initialising before use, is
 * enforced by those implementation classes. Every method declares BookendException; the cancel
 * path shown uses code 2 for bad parameters and code 1 for any other failure it catches.
 */
package net.calmera.bookend.sdk.api;

import java.util.List;

import net.calmera.bookend.sdk.api.data.CheckLicenseResult;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadURLInfo;
import net.calmera.bookend.sdk.api.data.LabelInfo;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.data.ProcessStartupResult;
import net.calmera.bookend.sdk.api.data.RegistCodeParam;
import net.calmera.bookend.sdk.api.data.RegistCodeResult;
import net.calmera.bookend.sdk.api.data.SDKInfo;
import net.calmera.bookend.sdk.api.data.Setting;
import net.calmera.bookend.sdk.api.data.StoreInfo;
import net.calmera.bookend.sdk.api.param.CancelDownloadFromCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.CancelDownloadFromWebSiteParam;
import net.calmera.bookend.sdk.api.param.CancelDownloadMCSParam;
import net.calmera.bookend.sdk.api.param.ChangeCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.CheckUpdateParam;
import net.calmera.bookend.sdk.api.param.DebugOpsParam;
import net.calmera.bookend.sdk.api.param.DeleteUserParam;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailParam;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailResult;
import net.calmera.bookend.sdk.api.param.EditAppMessageParam;
import net.calmera.bookend.sdk.api.param.EditContentParam;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.api.param.GetAuthIDParam;
import net.calmera.bookend.sdk.api.param.GetAuthIDResult;
import net.calmera.bookend.sdk.api.param.GetContentParam;
import net.calmera.bookend.sdk.api.param.GetContentsParam;
import net.calmera.bookend.sdk.api.param.GetDownloadURLParam;
import net.calmera.bookend.sdk.api.param.GetLabelsParam;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.api.param.InitParam;
import net.calmera.bookend.sdk.api.param.OpenOnlineHelpParam;
import net.calmera.bookend.sdk.api.param.OpenOnlineHelpResult;
import net.calmera.bookend.sdk.api.param.ProcessStartupParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDAtOneTimeParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDEndParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDStartResult;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDEndParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartResult;
import net.calmera.bookend.sdk.api.param.RequestPermissionResultParam;
import net.calmera.bookend.sdk.api.param.ResetCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.ResumeAppParam;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.api.param.ShowReadingLogDialogParam;
import net.calmera.bookend.sdk.api.param.StartDownloadFromCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.StartDownloadFromWebSiteParam;
import net.calmera.bookend.sdk.api.param.StartDownloadMCSParam;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookend.sdk.api.param.StopViewContentParam;
import net.calmera.bookend.sdk.api.param.SyncAppMessageParam;
import net.calmera.bookend.sdk.api.param.SyncWithCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDEndParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDStartResult;

public class Bookend
{
    /**
     * Request code 16384, that is 2 to the power 14, exposed as a public constant so callers can
     * share one value.
     */
    public static final int REQUEST_PERMISSION_READ_WRITE_EXTERNAL_STORAGE = 16384;

    /**
     * Forwards to BookendInitAppImpl; nothing is stored here, so later calls depend only on state
     * kept by the implementation classes.
     */
    public static void InitApp(InitParam param)
            throws BookendException
    {
        BookendInitAppImpl.exec(param);
    }

    /**
     * Takes no argument, unlike ResumeApp, which carries a ResumeAppParam; both only forward.
     */
    public static void PauseApp()
            throws BookendException
    {
        BookendPauseAppImpl.exec();
    }

    public static void ResumeApp(ResumeAppParam param)
            throws BookendException
    {
        BookendResumeAppImpl.exec(param);
    }

    public static void CheckUpdate(CheckUpdateParam param)
            throws BookendException
    {
        BookendCheckUpdateImpl.exec(param);
    }

    /**
     * The method shares its name with its parameter type; Java separates the two by context, so
     * Bookend.ProcessStartupParam(new ProcessStartupParam()) is a valid call returning a
     * ProcessStartupResult.
     */
    public static ProcessStartupResult ProcessStartupParam(ProcessStartupParam param)
            throws BookendException
    {
        return BookendProcessStartupParamImpl.exec(param);
    }

    /**
     * Returns the list built by BookendGetContentsImpl; this layer does not copy or filter it.
     */
    public static List<ContentInfo> GetContents(GetContentsParam param)
            throws BookendException
    {
        return BookendGetContentsImpl.exec(param);
    }

    public static ContentInfo GetContent(GetContentParam param)
            throws BookendException
    {
        return BookendGetContentImpl.exec(param);
    }

    public static void EditContent(EditContentParam param)
            throws BookendException
    {
        BookendEditContentImpl.exec(param);
    }

    public static List<LabelInfo> GetLabels(GetLabelsParam param)
            throws BookendException
    {
        return BookendGetLabelsImpl.exec(param);
    }

    /**
     * Takes a ContentInfo rather than a dedicated param object, so a value returned by GetContent
     * or GetContents can be passed straight in.
     */
    public static CheckLicenseResult CheckLicense(ContentInfo param)
            throws BookendException
    {
        return BookendCheckLicenseImpl.exec(param);
    }

    /**
     * Delegates to BookendStartDownloadFromWebSite, which has no Impl suffix, and unlike
     * StartDownloadFromCloudLibrary returns a ContentInfo.
     */
    public static ContentInfo StartDownloadFromWebSite(StartDownloadFromWebSiteParam param)
            throws BookendException
    {
        return BookendStartDownloadFromWebSite.exec(param);
    }

    public static void CancelDownloadFromWebSite(CancelDownloadFromWebSiteParam param)
            throws BookendException
    {
        BookendCancelDownloadFromWebSiteImpl.exec(param);
    }

    /**
     * Start and End use separate param and result types, and this facade does not carry the start
     * result into the end call; the caller must fill RegistAuthIDEndParam itself.
     */
    public static RegistAuthIDStartResult RegistAuthIDStart(RegistAuthIDStartParam param)
            throws BookendException
    {
        return BookendRegistAuthIDStartImpl.exec(param);
    }

    public static void RegistAuthIDEnd(RegistAuthIDEndParam param)
        throws BookendException
        {
        BookendRegistAuthIDEndImpl.exec(param);
        }

    /**
     * Takes one param object and returns nothing, in contrast with the two-call Start and End
     * sequence above.
     */
    public static void RegistAuthIDAtOneTime(RegistAuthIDAtOneTimeParam param)
        throws BookendException
        {
        BookendRegistAuthIDAtOneTimeImpl.exec(param);
        }

    /**
     * Follows the same two-step shape as RegistAuthID: only the start step returns a result
     * object.
     */
    public static UpdateAuthIDStartResult UpdateAuthIDStart(UpdateAuthIDStartParam param)
        throws BookendException
        {
        return BookendUpdateAuthIDStartImpl.exec(param);
        }

    public static void UpdateAuthIDEnd(UpdateAuthIDEndParam param)
        throws BookendException
        {
        BookendUpdateAuthIDEndImpl.exec(param);
        }

    public static GetAuthIDResult GetAuthID(GetAuthIDParam param)
        throws BookendException
        {
        return BookendGetAuthIDImpl.exec(param);
        }

    /**
     * Custom variant of the two-step registration, again returning a result only from the start
     * step.
     */
    public static RegistCustomAuthIDStartResult RegistCustomAuthIDStart(RegistCustomAuthIDStartParam param)
      throws BookendException
        {
        return BookendRegistCustomAuthIDStartImpl.exec(param);
        }

    public static void RegistCustomAuthIDEnd(RegistCustomAuthIDEndParam param)
      throws BookendException
        {
        BookendRegistCustomAuthIDEndImpl.exec(param);
        }

    public static void SyncWithCloudLibrary(SyncWithCloudLibraryParam param)
        throws BookendException
        {
        BookendSyncWithCloudLibraryImpl.exec(param);
        }

    /**
     * Returns void, so no download id comes back from this call, while
     * CancelDownloadFromCloudLibrary requires a non-null download_id.
     */
    public static void StartDownloadFromCloudLibrary(StartDownloadFromCloudLibraryParam param)
        throws BookendException
        {
        BookendStartDownloadFromCloudLibrary.exec(param);
        }

    /**
     * The implementation shown flags both the content-file and the thumbnail request stored under
     * the given download_id.
     */
    public static void CancelDownloadFromCloudLibrary(CancelDownloadFromCloudLibraryParam param)
        throws BookendException
        {
        BookendCancelDownloadFromCloudLibraryImpl.exec(param);
        }

    /**
     * The result type DownloadThumbnailResult lives in the param package, next to its parameter,
     * not in the data package.
     */
    public static DownloadThumbnailResult DownloadThumbnail(DownloadThumbnailParam param)
        throws BookendException
        {
        return BookendDownloadThumbnailImpl.exec(param);
        }

    public static DownloadURLInfo GetDownloadURL(GetDownloadURLParam param)
        throws BookendException
        {
        return BookendGetDownloadURLImpl.exec(param);
        }

    public static void ResetCloudLibrary(ResetCloudLibraryParam param)
        throws BookendException
        {
        BookendResetCloudLibraryImpl.exec(param);
        }

    public static void ChangeCloudLibrary(ChangeCloudLibraryParam param)
        throws BookendException
        {
        BookendChangeCloudLibraryImpl.exec(param);
        }

    public static void DeleteUser(DeleteUserParam param)
        throws BookendException
        {
        BookendDeleteUserImpl.exec(param);
        }

    /**
     * Start and stop are separate calls, and no record of an open view is kept here; pairing them
     * is up to the caller.
     */
    public static void StartViewContent(StartViewContentParam param)
        throws BookendException
        {
        BookendStartViewContentImpl.exec(param);
        }

    public static void StopViewContent(StopViewContentParam param)
        throws BookendException
        {
        BookendStopViewContentImpl.exec(param);
        }

    /**
     * Reading and writing settings go through different implementation classes; nothing in this
     * class links them.
     */
    public static Setting GetSetting(GetSettingParam param)
        throws BookendException
        {
        return BookendGetSettingImpl.exec(param);
        }

    public static void SetSetting(SetSettingParam param)
        throws BookendException
        {
        BookendSetSettingImpl.exec(param);
        }

    public static void StartDownloadMCS(StartDownloadMCSParam param)
        throws BookendException
        {
        BookendStartDownloadMCSImpl.exec(param);
        }

    public static void CancelDownloadMCS(CancelDownloadMCSParam param)
        throws BookendException
        {
        BookendCancelDownloadMCSImpl.exec(param);
        }

    /**
     * One of three calls that take no parameter; GetSDKInfo and GetNetworkState are the others.
     */
    public static List<StoreInfo> GetStoreList()
        throws BookendException
        {
        return BookendGetStoreListImpl.exec();
        }

    public static List<MessageInfo> GetAppMessage(GetAppMessageParam param)
        throws BookendException
        {
        return BookendGetAppMessageImpl.exec(param);
        }

    public static void EditAppMessage(EditAppMessageParam param)
        throws BookendException
        {
        BookendEditAppMessageImpl.exec(param);
        }

    public static void SyncAppMessage(SyncAppMessageParam param)
        throws BookendException
        {
        BookendSyncAppMessageImpl.exec(param);
        }

    /**
     * Delegates to BookendRegistCode, which has no Impl suffix, and takes its param and result
     * types from the data package, not from param.
     */
    public static RegistCodeResult RegistCode(RegistCodeParam param)
        throws BookendException
        {
        return BookendRegistCode.exec(param);
        }

    public static SDKInfo GetSDKInfo()
        throws BookendException
        {
        return BookendGetSDKInfoImpl.exec();
        }

    /**
     * Returns a bare int; the meaning of each value is fixed by BookendGetNetworkStateImpl, not by
     * a type here.
     */
    public static int GetNetworkState()
        throws BookendException
        {
        return BookendGetNetworkStateImpl.exec();
        }

    public static OpenOnlineHelpResult OpenOnlineHelp(OpenOnlineHelpParam param)
        throws BookendException
        {
        return BookendOpenOnlineHelpImpl.exec(param);
        }

    public static void ShowReadingLogDialog(ShowReadingLogDialogParam param)
        throws BookendException
        {
        BookendShowReadingLogDialogImpl.exec(param);
        }

    public static void DebugOps(DebugOpsParam param)
      throws BookendException
      {
      BookendDebugOpsImpl.exec(param);
      }

    /**
     * Forwards the permission outcome, wrapped in RequestPermissionResultParam, to its
     * implementation class.
     */
    public static void RequestPermissionResult(RequestPermissionResultParam param)
      throws BookendException
      {
      BookendRequestPermissionResultImpl.exec(param);
      }
}
