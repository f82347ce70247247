package org.telrivio.amSpacks.update;

import java.io.File;

import org.telrivio.amSpacks.exception.VersionException;
import org.telrivio.amSpacks.exception.runtime.APIException;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.model.UpdateInfo;

public class Utils {

    /**
     * Return only the existing uninstall file that fits to the current version.
     * Return null if not exist or invalid format (e.g. .zip instead .jar)
     *
     * @return null, if not existent
     */
    public static File getUninstallJar(File applicationFolder) {
        final File updateDir = new File(applicationFolder, "autooutdate");
        if (!updateDir.exists()) {
            return null;
        }

        String fileMustStartFrom = null;
        try {
            // The prefix is the current clean name plus "_to_"; a clean name "1.2" gives
            // "1.2_to_", which matches "1.2_to_1.3.jar".
            fileMustStartFrom = new TargetVersion(applicationFolder).getCleanName() + "_to_";
        } catch (Exception ex) {
            // A version read failure is raised as an Error, never returned as null, so it cannot
            // be mistaken for "no uninstall file".
            throw new Error("Versioning problem", ex);
        }

        // look all files in target directory
        File[] jarFiles = updateDir.listFiles();
        String name;
        // If several files match, the first in listFiles order is returned, and that order is not
        // guaranteed.
        for (int i = 0; i < jarFiles.length; i++) {
            name = jarFiles[i].getName();
            // Only .jar files count; a matching .zip is skipped.
            if (name.startsWith(fileMustStartFrom) && name.endsWith(".jar")) {
                return jarFiles[i];
            }
        }

        System.out.println("Uninstallfile " + fileMustStartFrom + "*.jar not found");
        return null; // nothing found
    }

    /**
     * Check the version information of the zip file against the target folder.
     *
     * @return The updateInfo object, containing the versions from/to.
     *
     * @throws VersionException if version information is missing or does not match.
     */
    public static UpdateInfo verifyVersion(File zip, File target) throws VersionException {
        if (!zip.exists()) {
            // Missing or non-file input is an unchecked APIException, not a VersionException.
            throw new APIException("Update file " + zip.getAbsolutePath() + " is not present.");
        }
        if (!zip.isFile()) {
            throw new APIException("Update file must be a file");
        }
        if (!target.exists()) {
            throw new APIException("Target folder does not exist!");
        }
        final UpdateInfo info = UpdateInfo.readFrom(zip);
        final TargetVersion current = new TargetVersion(target);
        // Checked before comparing, so equals is never called on a missing version.
        if (info == null || info.from == null || info.to == null) {
            throw new VersionException("Version information missing in " + zip.getName() + ". \nThis is not a valid update.");
        }
        // the target must be at either the FROM or the TO version of the pack
        if (!info.from.equals(current) && !info.to.equals(current)) {
            throw new VersionException("Sorry, but this service pack is for version "
                    + info.from.version + ".\n"
                    + "The target version is "
                    + current.version + ".");
        }
        return info;
    }

    /**
     * Check for calling with wrong type objects and detect invalid path
     *
     * @param applicationObject The type can also be local os file string.
     */
    public static File getApplicationFolder(Object applicationObject) {
        File application = null;
        // Any CharSequence is accepted and turned into a path via toString.
        if (applicationObject instanceof CharSequence) {
            application = new File(applicationObject.toString());
        } else if (applicationObject instanceof File) {
            application = (File) applicationObject;
        } else {
            throw new Error("String (file name) or File expected as parameter, but " + applicationObject.getClass().getName() + " passed.");
        }
        // Only existence is checked; a plain file passes as well.
        if (!application.exists()) {
            throw new Error("Target application folder does not exist: " + application.getAbsolutePath());
        }
        return application;
    }
}
