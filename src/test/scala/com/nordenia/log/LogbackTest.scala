/*
 * Checks configureLogback against Logback XML written to temporary files: a well-formed
 * configuration must report success and set the root logger's level, while a truncated one must
 * report failure.
 */
package com.nordenia.log

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import ch.qos.logback.classic.{Level, Logger}
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

class LogbackTest {
  /**
   * Each call writes its own UTF-8 temp file, deleted when the JVM exits.
   */
  private def conf(xml: String): File = {
    val file = File.createTempFile("logback", ".xml")
    file.deleteOnExit()
    Files.write(file.toPath, xml.getBytes(UTF_8))
    file
  }

  @Test def validFileIsApplied(): Unit = {
    val result = configureLogback(conf(
      """<configuration>
        |  <appender name="OUT" class="ch.qos.logback.core.ConsoleAppender">
        |    <encoder><pattern>%level %logger - %msg%n</pattern></encoder>
        |  </appender>
        |  <root level="INFO"><appender-ref ref="OUT"/></root>
        |</configuration>""".stripMargin))
    assertTrue(result.isSuccess)
    // The cast to Logback's Logger gives access to the root level, which must be INFO if the file
    // was applied.
    val root = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).asInstanceOf[Logger]
    assertEquals(Level.INFO, root.getLevel)
  }

  @Test def malformedFileFails(): Unit =
    assertTrue(configureLogback(conf("<configuration><root")).isFailure)
}
