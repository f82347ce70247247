/*
 * Holds one update entry and orders entries by comparing from versions, then to versions, piece by
 * piece.
 */
package org.telrivio.amSpacks.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An update of updates.xml, ordered along the upgrade path: by from, then to.
 */
public class Update implements Comparable<Update> {
    public String from;
    public String to;
    public String about;
    public long size;
    public List<Address> addresses = new ArrayList<Address>();

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public String toString() {
        return from + " to " + to;
    }

    public int compareTo(Update o) {
        int c = compareVersions(from, o.from);
        return c != 0 ? c : compareVersions(to, o.to);
    }

    /**
     * Numbers in a version compare as numbers, so 1.9 comes before 1.10.
     */
    static int compareVersions(String a, String b) {
        // Splits where digits meet other characters, so 1.10 becomes 1, ., 10.
        String split = "(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)";
        String[] pa = a.split(split);
        String[] pb = b.split(split);
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            // Digit runs compare as BigInteger, so any length works and 01 equals 1; 1.01 and 1.1
            // therefore compare equal.
            int c = pa[i].matches("\\d+") && pb[i].matches("\\d+")
                    ? new java.math.BigInteger(pa[i]).compareTo(new java.math.BigInteger(pb[i]))
                    : pa[i].compareTo(pb[i]);
            if (c != 0) {
                return c;
            }
        }
        // When one version is a prefix of the other, the shorter comes first: 1.9 (three pieces)
        // before 1.9.1 (five).
        return pa.length - pb.length;
    }
}
