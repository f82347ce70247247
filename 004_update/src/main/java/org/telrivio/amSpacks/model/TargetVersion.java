/*
 * Reads an installation's version from its version.txt, failing with VersionException when the
 * file cannot be read or its first line is blank, and compares versions by their exact string.
 */
package org.telrivio.amSpacks.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.telrivio.amSpacks.exception.VersionException;

/**
 * The version of an installation: the first line, trimmed, of its version.txt.
 */
public class TargetVersion {

    public final String version;

    public TargetVersion(File installation) throws VersionException {
        File file = new File(installation, "version.txt");
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (IOException ex) {
            throw new VersionException("Cannot read the version from " + file.getAbsolutePath());
        }
        if (lines.isEmpty() || lines.get(0).trim().isEmpty()) {
            throw new VersionException("No version in " + file.getAbsolutePath());
        }
        version = lines.get(0).trim();
    }

    TargetVersion(String version) {
        this.version = version;
    }

    /**
     * The version usable in a file name.
     */
    public String getCleanName() {
        // Each character outside letters, digits, dot and hyphen becomes an underscore, so 1.0
        // beta gives 1.0_beta.
        return version.replaceAll("[^A-Za-z0-9.-]", "_");
    }

    public String toString() {
        return version;
    }

    /**
     * Equality is by exact text: 1.0 and 1.00 are different versions.
     */
    public boolean equals(Object o) {
        return o instanceof TargetVersion && version.equals(((TargetVersion) o).version);
    }

    public int hashCode() {
        return version.hashCode();
    }
}
