package org.telrivio.amSpacks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The files an update pack leaves out, as Ant style patterns over relative paths: "**" any
 * folders, "*" any characters within a name, a trailing "/" everything below.
 */
public class Exclude {
  static List<Pattern> patterns = new ArrayList<Pattern>();

  static {
    addPatterns(new String[] {"**/*.bat", "**/*.sh", "jre/", "Log/", "Cache/", "autooutdate/",
        "autoupdate.jar"});
  }

  public static void addPatterns(String[] antPatterns) {
    for (String ant : antPatterns) {
      StringBuilder regex = new StringBuilder();
      for (int i = 0; i < ant.length(); i++) {
        if (ant.startsWith("**/", i)) {
          regex.append("(.*/)?");
          i += 2;
        } else if (ant.startsWith("**", i)) {
          regex.append(".*");
          i++;
        } else if (ant.charAt(i) == '*') {
          regex.append("[^/]*");
        } else {
          regex.append(Pattern.quote(ant.substring(i, i + 1)));
        }
      }
      patterns.add(Pattern.compile(ant.endsWith("/") ? regex + ".*" : regex.toString()));
    }
  }

  /**
   * @param path relative to the installation, '/' between folders
   */
  public static boolean isExcluded(String path) {
    for (Pattern p : patterns) {
      if (p.matcher(path).matches()) {
        return true;
      }
    }
    return false;
  }
}
