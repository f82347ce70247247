package org.telrivio.amSpacks;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Where the running code comes from.
 */
public class ego {
  /**
   * The path of the jar (or folder) this class was loaded from.
   */
  public static String getMyJar() {
    try {
      return new File(ego.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    } catch (URISyntaxException ex) {
      throw new Error("Cannot locate " + ego.class.getName(), ex);
    }
  }
}
