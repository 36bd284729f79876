/*
 * Checks CmdArgs.parse: no arguments give port 8181, "-p 9000" gives 9000, and a non-numeric port
 * gives None.
 */
package com.nordenia.tests.frontend

import org.junit.Assert._
import org.junit.Test

class CmdArgsTest {
  @Test def portDefaultsTo8181AndIsReadFromP(): Unit = {
    assertEquals(Some(CmdArgs(8181)), CmdArgs.parse(Array()))
    assertEquals(Some(CmdArgs(9000)), CmdArgs.parse(Array("-p", "9000")))
  }

  @Test def portThatIsNotANumberIsRejected(): Unit =
    assertEquals(None, CmdArgs.parse(Array("-p", "abc")))
}
