/*
 * Builds a zip pack from two installation folders. The pack holds each file of the new
 * installation that passes Exclude and is either missing from the old one or differs from it byte
 * for byte. Old files that are absent from the new one are listed as removed. generate checks both
 * folders, reads their versions through TargetVersion, and walks both trees with files into
 * slash-separated relative paths. It then streams the changed files into the pack and closes it
 * with the UpdateInfo entry, reporting each step through echo.
 */
package org.telrivio.amSpacks.generate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.telrivio.amSpacks.Exclude;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.model.UpdateInfo;

/**
 * Writes the update pack between two installations: every file of the new one that the old one
 * lacks or holds with other content, and the update information naming the files it removes.
 */
public class UpdateJarGenerator {
  private final File oldInstallation;
  private final File newInstallation;
  private final File pack;

  public UpdateJarGenerator(File oldInstallation, File newInstallation, File pack) {
    this.oldInstallation = oldInstallation;
    this.newInstallation = newInstallation;
    this.pack = pack;
  }

  public void generate() throws AMSpacksException, IOException {
    for (File folder : new File[] {oldInstallation, newInstallation}) {
      if (!folder.isDirectory()) {
        throw new AMSpacksException("Not an installation folder: " + folder.getAbsolutePath());
      }
    }
    TargetVersion from = new TargetVersion(oldInstallation);
    TargetVersion to = new TargetVersion(newInstallation);
    echo("Update from " + from + " to " + to + " into " + pack.getAbsolutePath());
    List<String> oldFiles = files(oldInstallation, "", new ArrayList<String>());
    List<String> newFiles = files(newInstallation, "", new ArrayList<String>());
    List<String> removed = new ArrayList<String>(oldFiles);
    // Paths are compared as strings, so a file moved to another folder counts as removed at the
    // old path and added at the new one. Excluded files are in neither list, so they are never
    // listed as removed.
    removed.removeAll(newFiles);
    if (pack.getParentFile() != null) {
      pack.getParentFile().mkdirs();
    }
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pack))) {
      for (String path : newFiles) {
        File now = new File(newInstallation, path);
        File before = new File(oldInstallation, path);
        // Files.mismatch returns -1 when both contents are identical, and only then is the file
        // skipped. A file with the same path but different bytes is written and reported as
        // changed.
        if (before.isFile() && Files.mismatch(before.toPath(), now.toPath()) < 0) {
          continue;
        }
        echo((before.isFile() ? "Changed " : "Added ") + path);
        out.putNextEntry(new ZipEntry(path));
        Files.copy(now.toPath(), out);
        out.closeEntry();
      }
      for (String path : removed) {
        echo("Removed " + path);
      }
      // Written inside the try, so the info entry goes into the same zip before the stream is
      // closed.
      new UpdateInfo(from, to, removed).write(out);
    }
    echo("Written " + pack.getName());
  }

  /**
   * The relative paths of the files below folder that are not excluded.
   */
  private List<String> files(File folder, String prefix, List<String> result) {
    File[] children = folder.listFiles();
    // listFiles returns null when the folder cannot be listed, and the loop then adds nothing for
    // it. Only file paths are checked against Exclude; every folder is descended into.
    for (int i = 0; children != null && i < children.length; i++) {
      String path = prefix + children[i].getName();
      if (children[i].isDirectory()) {
        files(children[i], path + "/", result);
      } else if (!Exclude.isExcluded(path)) {
        result.add(path);
      }
    }
    return result;
  }

  /**
   * Reports a step.
   */
  public void echo(String s) {
    System.out.println(s);
  }
}
