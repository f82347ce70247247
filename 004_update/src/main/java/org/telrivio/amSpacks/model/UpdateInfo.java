/*
 * Reads and writes the properties entry an update pack carries. readFrom opens the pack as a zip,
 * loads the entry and collects from, to and the numbered removed paths. write stores the same keys
 * into a zip being built, so a written entry reads back with the same values.
 */
package org.telrivio.amSpacks.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.telrivio.amSpacks.exception.VersionException;

/**
 * The entry META-INF/update.properties of an update pack: the versions from and to, and the
 * relative paths the update removes.
 */
public class UpdateInfo {

    public static final String ENTRY = "META-INF/update.properties";

    public final TargetVersion from;
    public final TargetVersion to;
    public final List<String> removed;

    public UpdateInfo(TargetVersion from, TargetVersion to, List<String> removed) {
        this.from = from;
        this.to = to;
        this.removed = removed;
    }

    /**
     * @return null where the pack has no update information.
     */
    public static UpdateInfo readFrom(File pack) throws VersionException {
        try (ZipFile zip = new ZipFile(pack)) {
            ZipEntry entry = zip.getEntry(ENTRY);
            // A pack without the entry yields null rather than an exception, so callers must
            // check.
            if (entry == null) {
                return null;
            }
            Properties p = new Properties();
            try (InputStream in = zip.getInputStream(entry)) {
                p.load(in);
            }
            List<String> removed = new ArrayList<String>();
            // Keys are read from removed.0 upward until the first missing number, so removed.0,
            // removed.1, removed.3 gives two paths.
            for (int i = 0; p.getProperty("removed." + i) != null; i++) {
                removed.add(p.getProperty("removed." + i));
            }
            String from = p.getProperty("from");
            String to = p.getProperty("to");
            // A missing from or to key leaves that field null.
            return new UpdateInfo(from == null ? null : new TargetVersion(from),
                    to == null ? null : new TargetVersion(to), removed);
        } catch (IOException ex) {
            throw new VersionException("Cannot read " + pack.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Needs from and to set; removed paths get numbers 0, 1, 2 and so on, the gap-free form that
     * readFrom expects.
     */
    public void write(ZipOutputStream out) throws IOException {
        Properties p = new Properties();
        p.setProperty("from", from.version);
        p.setProperty("to", to.version);
        for (int i = 0; i < removed.size(); i++) {
            p.setProperty("removed." + i, removed.get(i));
        }
        out.putNextEntry(new ZipEntry(ENTRY));
        // Properties.store leaves the stream open, so the entry can still be closed and the zip
        // written on.
        p.store(out, null);
        out.closeEntry();
    }
}
