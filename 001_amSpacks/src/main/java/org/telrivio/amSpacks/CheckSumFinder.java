/*
 * Hashes a whole file with MD5, reading all of its bytes into memory first, and returns the digest
 * as lowercase hex.
 */
package org.telrivio.amSpacks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The MD5 digest of a file, in hex.
 */
public class CheckSumFinder {
  public static String checkSum(File file) throws IOException, NoSuchAlgorithmException {
    return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
  }
}
