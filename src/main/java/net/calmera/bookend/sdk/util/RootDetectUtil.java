package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.scottyab.rootbeer.Const;
import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.RootBeerNative;
import com.scottyab.rootbeer.util.QLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Root detection util<br>
 * This class uses RootBeer.<br>
 */
public class RootDetectUtil {

	/**
	 * Accumulates across calls and is never cleared, so reusing an instance repeats earlier
	 * findings.
	 */
	private String mDetailMessage = "";
	private Context mContext;

	/**
	 * root化と判定された場合、各検証で引っかかった項目の詳細なメッセージを作成する
	 * @param context ActivityなどのContext
	 * @return 検証結果の詳細なメッセージ
	 */
	public String getRootBeerDetailMessage(Context context) {
		// Must be set before the package checks, which read it; only this method sets it.
		mContext = context;
		RootBeer rootBeer = new RootBeer(context);
		// The library's own verdict decides. The individual checks below only rerun to build the
		// message, so it stays empty on a device judged not rooted.
		boolean mRooted = rootBeer.isRootedWithoutBusyBoxCheck();

		if (mRooted) {
			detectRootManagementApps(null);
			detectPotentiallyDangerousApps(null);
			checkForBinary("su");
			checkForDangerousProps();
			checkForRWPaths();
			detectTestKeys();
			checkSuExists();
			checkForRootNative();
		}
		
		return mDetailMessage;
	}

    /**
     * Check if any known Root app packages are installed
     * @param additionalRootAppPackages (Optional) Any additional package names you may wish to check for.
     *
     * @return true if one of the packages are present
     */
    private boolean detectRootManagementApps(String[] additionalRootAppPackages) {
        ArrayList<String> packages = new ArrayList<String>();
        packages.addAll(Arrays.asList(Const.knownRootAppsPackages));
        if(additionalRootAppPackages != null && additionalRootAppPackages.length>0) {
            packages.addAll(Arrays.asList(additionalRootAppPackages));
        }

        return isAnyPackageFromListInstalled(packages);
    }

    /**
     * Check if any known potentially dangerous app packages are installed
     * @param additionalRootCloakingPackages (Optional) Any additional package names you may wish to check for.
     *
     * @return true if one of the packages are present
     */
    private boolean detectPotentiallyDangerousApps(String[] additionalRootCloakingPackages) {
        ArrayList<String> packages = new ArrayList<String>();
        packages.addAll(Arrays.asList(Const.knownDangerousAppsPackages));
        if(additionalRootCloakingPackages != null && additionalRootCloakingPackages.length>0) {
            packages.addAll(Arrays.asList(additionalRootCloakingPackages));
        }

        return isAnyPackageFromListInstalled(packages);
    }

    /**
     * Checks whether any of the given packages is installed
     *
     * @param packages A String List with package names to search for
     * @return true if any one of the packages is installed on the system
     */
    private boolean isAnyPackageFromListInstalled(List<String> packages) {
        boolean result = false;

        PackageManager pm = mContext.getPackageManager();

        // The loop does not stop at the first hit, so every installed package is listed.
        // NameNotFoundException means the package is not installed.
        for(String packageName : packages) {
            try {
                // Attempt to get package info
                // If the package was not found it will throw an exception
                pm.getPackageInfo(packageName, 0);

                // If package has been found return true
                mDetailMessage += "app '" + packageName + "' detected.\n";
                result = true;
            }
            catch (PackageManager.NameNotFoundException e) {}
        }
        return result;
    }

    /**
     *
     * @param binaryName name of a binary to check for in known paths.
     * @return true if the binary exists in any of the known paths
     */
	public boolean checkForBinary(String binaryName){

		boolean result = false;

		String[] places = Const.suPaths;
		// All paths are checked, so each binary found is reported.
		for (String where : places) {
			String completePath = where + binaryName;
			File f = new File(completePath);
			boolean fileExists = f.exists();
			if ( fileExists ) {
				mDetailMessage += "binary '" + completePath + "' detected.\n";
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads the system properties via getprop and checks for dangerous values
	 * @return true if one of the dangerous props are found
	 */
	public boolean checkForDangerousProps() {
		Map<String,String> dangerousProps = new HashMap<String, String>();
		dangerousProps.put("ro.debuggable","1");
		dangerousProps.put("ro.secure","0");

		String[] lines = propsReader();

		boolean result = false;
		// ro.debuggable is 1
		// ro.secure is 0
		for (String line : lines) {
			// getprop lines look like "[ro.secure]: [0]". A line counts when it contains both the
			// key and the bracketed bad value.
			for ( String key : dangerousProps.keySet() ){
				if ( line.contains(key) ) {
					String badValue = dangerousProps.get(key);
					badValue = "[" + badValue +"]";
					if ( line.contains(badValue) ) {
						mDetailMessage += "property '" + key + "' = '" + badValue + "' detected.\n";
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Scan the fs mount points and check permissions
	 * @return true if any mount points match paths provided where the path is writable
	 */
	public boolean checkForRWPaths() {
		String[] lines = mountReader();

		boolean result = false;

		// Check whether any of the paths are writable
		for (String line : lines) {
			//Split lines into parts
			String[] args = line.split(" ");

			// Mount lines read "device mountpoint type options ...", so four fields are needed for
			// args[1] and args[3].
			if (args.length < 4) {
				// If we don't have enough options per line, skip this and log an error
				QLog.e("Error formatting mount line: " + line);
				continue;
			}

			String mountPoint = args[1];
			String mountOptions = args[3];

			for (String pathToCheck : Const.pathsThatShouldNotBeWrtiable) {
				if (mountPoint.equalsIgnoreCase(pathToCheck)) {
					// Split options out and compare against "rw" to avoid false positives
					for (String option : mountOptions.split(",")) {
						if (option.equalsIgnoreCase("rw")) {
							mDetailMessage += "'" + pathToCheck + "' path is mounted with rw permissions. '"
							+ line + "'\n";
							result = true;
							// Leaves only the option loop; the remaining paths are still checked.
							break;
						}
					}
				}
			}
		}
		return result;
	}

	private String[] mountReader() {
		InputStream inputstream = null;
		try {
			inputstream = Runtime.getRuntime().exec("mount").getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (inputstream == null) {
			// Null is returned when mount cannot be started.
			return null;
		}

		String propVal = "";
		try {
			// The "\\A" delimiter makes next() return the whole output as one token. Empty output
			// throws, leaving "" and a one-element array holding an empty line.
			propVal = new Scanner(inputstream).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		}

		return propVal.split("\n");
	}

	/**
	 * Is Test keys?
	 * @return true if firmware contains test keys
	 */
	public boolean detectTestKeys(){
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			mDetailMessage += "Build.TAGS value: '" + buildTags + "' found.\n";
			return true;
		}
		return false;
	}

	/**
	 * Check for executable su in defined paths
	 * Similar to "which su"
	 * @return true if su file exists
	 */
	public boolean checkSuExists() {
		Process process = null;
		boolean result = false;
		try {
			process = Runtime.getRuntime().exec(new String[]{"which", "su"});
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = in.readLine();
			// Any output line from "which su" counts as found; only the first line is reported.
			if(line!=null) {
				// su was found
				mDetailMessage += "su binary '" + line + "' found.\n";
				result = true;
			}
		} catch (Throwable t) {
			result = false;
		} finally {
			// Destroyed in finally, so the child does not outlive the check, even on error.
			if (process != null) process.destroy();
		}

		return result;
	}

	/**
	 * Check whether we can load the native library used for detection.
	 * @return true is native library was successfully loaded
	 */
	public boolean canLoadNativeLibrary(){
		RootBeerNative rootBeerNative = new RootBeerNative();
		return rootBeerNative.wasNativeLibraryLoaded();
	}

	/**
	 * This uses some native/JNI/C  techniques to evaluate whether the device is rooted.
	 * If the native library could be loaded, further native code checks are ran for root
	 * including checking for known su binary files.
	 *
	 * These native checks use the {@link Const#suPaths values}.
	 *
	 * @return true if any of the checks pass, otherwise false.
	 */
	public boolean checkForRootNative(){

		// Without the native library this check reports not rooted instead of failing.
		if ( !canLoadNativeLibrary() ) {
			QLog.e("We could not load the native library to test for root");
			return false;
		}

		// Paths to the SU binary
		int totalPaths = Const.suPaths.length;
		String[] suPathsWithSu = new String[totalPaths];
		for(int i=0; i< suPathsWithSu.length; i++){
			// The native check takes full paths, so each directory gets "su" appended, the same
			// paths checkForBinary("su") tests.
			suPathsWithSu[i] = Const.suPaths[i] + "su";
		}

		RootBeerNative rootBeerNative = new RootBeerNative();
		long suInt = rootBeerNative.checkForRoot(suPathsWithSu);

		// A positive count from the native check means root was detected there.
		if (suInt>0) {
			mDetailMessage += "check root with native library failed.\n";
		}
		return suInt>0;
	}

	private String[] propsReader() {
		InputStream inputstream = null;
		try {
			inputstream = Runtime.getRuntime().exec("getprop").getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String propVal = "";
		try {
			// As in mountReader, empty output leaves a single empty line, which matches no
			// property.
			propVal = new Scanner(inputstream).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
			QLog.e("Error getprop, NoSuchElementException: " + e.getMessage(), e);
		}

		return propVal.split("\n");
	}
}
