/*
 * Checks that parsed updates come out in upgrade order and that a truncated list fails to parse.
 */
package org.telrivio.amSpacks.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class AUPInfoTest {

  static AUPInfo read(String xml) throws IOException {
    return AUPInfo.readAutoUpdateInfo(new ByteArrayInputStream(xml.getBytes()));
  }

  @Test
  void updatesComeInUpgradeOrderWithNumbersComparedAsNumbers() throws Exception {
    AUPInfo info = read("<updates><update from=\"1.10\" to=\"1.11\"/><update from=\"1.9\" to=\"1.10\"/>"
        + "<update from=\"1.9\" to=\"1.9.1\"/><update from=\"1.2\" to=\"1.9\"/></updates>");
    // 1.9 to 1.9.1 precedes 1.9 to 1.10 because 9 is less than 10 at the third piece.
    assertEquals("[1.2 to 1.9, 1.9 to 1.9.1, 1.9 to 1.10, 1.10 to 1.11]", info.getUpdates().toString());
  }

  @Test
  void aFileCutShortCannotBeRead() {
    // The parser's error arrives as IOException.
    assertThrows(IOException.class, () -> read("<updates><update from=\"1.0\" to=\"1.1\"><about>Fi"));
  }
}
