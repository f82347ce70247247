/*
 * Applies an update pack to an installation folder and undoes it. run checks the pack's versions,
 * writes an uninstall pack into autooutdate/ holding the files the update will overwrite or
 * delete, and then applies the pack. revert finds that uninstall pack, applies it the same way and
 * deletes it. Applying writes the pack's files first and deletes its removed paths afterwards.
 */
package org.telrivio.amSpacks.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.telrivio.amSpacks.DefaultLogger;
import org.telrivio.amSpacks.ILogger;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.model.UpdateInfo;

/**
 * Applies an update pack to an installation, keeping an uninstall pack in autooutdate/, and
 * reverts the last one applied.
 */
public class Updater {

    /**
     * Shared by every Updater; setLog replaces it for all of them.
     */
    private static ILogger log = new DefaultLogger();

    private final File installation;
    private File pack;

    public Updater(Object installation, File pack) {
        this(installation);
        this.pack = pack;
    }

    public Updater(Object installation) {
        this.installation = Utils.getApplicationFolder(installation);
    }

    public static void setLog(ILogger logger) {
        log = logger;
    }

    public void run() throws AMSpacksException {
        log.log("Checking " + pack.getName() + " against " + installation.getAbsolutePath());
        UpdateInfo info = Utils.verifyVersion(pack, installation);
        // The uninstall pack is written only when the pack starts from the present version; when
        // the same pack runs again on 1.1, its from of 1.0 no longer matches, so the first
        // uninstall pack with the original files is kept.
        if (info.from.equals(new TargetVersion(installation))) {
            writeUninstallPack(info);
        }
        // Applied after the uninstall pack is written, so that pack holds the files as they were.
        apply(pack, info);
        log.log("Updated to version " + info.to);
    }

    public void revert() throws AMSpacksException {
        File uninstall = Utils.getUninstallJar(installation);
        if (uninstall == null) {
            throw new AMSpacksException("No uninstall pack found in " + installation.getAbsolutePath());
        }
        log.log("Reverting with " + uninstall.getName());
        // The uninstall pack is checked against the installation like any pack, then applied; it
        // is deleted only after apply returned, so a failed revert leaves it in place.
        apply(uninstall, Utils.verifyVersion(uninstall, installation));
        uninstall.delete();
        uninstall.getParentFile().delete(); // only where it is empty now
        log.log("Reverted");
    }

    /**
     * Writes autooutdate/&lt;to&gt;_to_&lt;from&gt;.jar with the present copies of the files the
     * pack replaces or removes; the files it adds are named as removed.
     */
    private void writeUninstallPack(UpdateInfo info) throws AMSpacksException {
        // For the pack 1.0 to 1.1 this is autooutdate/1.1_to_1.0.jar.
        File target = new File(installation, "autooutdate/" + info.to.getCleanName() + "_to_"
                + info.from.getCleanName() + ".jar");
        log.log("Writing uninstall pack " + target.getName());
        target.getParentFile().mkdirs();
        List<String> added = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(pack);
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            // Every path the update removes or writes is saved as it is now.
            List<String> saved = new ArrayList<String>(info.removed);
            for (ZipEntry entry : files(zip)) {
                saved.add(entry.getName());
            }
            for (String path : saved) {
                File file = new File(installation, path);
                // A path with no file yet is one the update adds; the uninstall pack lists it as
                // removed, e.g. docs/added.txt.
                if (!file.isFile()) {
                    added.add(path);
                    continue;
                }
                out.putNextEntry(new ZipEntry(path));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
            // The reversed information goes last: from the new version to the old, removing the
            // added paths.
            new UpdateInfo(info.to, info.from, added).write(out);
        } catch (IOException ex) {
            target.delete();
            throw new AMSpacksException("Cannot write " + target.getAbsolutePath(), ex);
        }
    }

    /**
     * The files a pack carries: its entries but folders and the update information.
     */
    private static List<ZipEntry> files(ZipFile zip) {
        List<ZipEntry> files = new ArrayList<ZipEntry>();
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            // The update information is skipped, so it is never copied into the installation or
            // into the uninstall pack.
            if (!entry.isDirectory() && !entry.getName().equals(UpdateInfo.ENTRY)) {
                files.add(entry);
            }
        }
        return files;
    }

    /**
     * Writes the pack's files into the installation and deletes the ones it removes.
     */
    private void apply(File jar, UpdateInfo info) throws AMSpacksException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry entry : files(zip)) {
                log.log("Writing " + entry.getName());
                File file = new File(installation, entry.getName());
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException ex) {
            throw new AMSpacksException("Cannot apply " + jar.getAbsolutePath(), ex);
        }
        // Removals run after all writes, so a path that is both written and removed ends up gone.
        for (String path : info.removed) {
            log.log("Removing " + path);
            File file = new File(installation, path);
            // folders left empty go too
            while (!file.equals(installation) && file.delete()) {
                file = file.getParentFile();
            }
        }
    }

    /**
     * java -jar autoupdate.jar &lt;installation&gt; &lt;pack.jar&gt;
     */
    public static void main(String[] args) {
        // Exit code 2 means wrong arguments, 1 a failed update.
        if (args.length != 2) {
            System.out.println("Usage: java -jar autoupdate.jar <installation> <pack.jar>");
            System.exit(2);
        }
        try {
            new Updater(args[0], new File(args[1])).run();
        } catch (AMSpacksException ex) {
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }
}
