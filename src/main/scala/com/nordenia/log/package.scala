package com.nordenia

import java.io.File

import grizzled.slf4j.Logging
import org.slf4j.LoggerFactory
import org.slf4j.bridge.SLF4JBridgeHandler
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.core.util.StatusPrinter

import scala.util.{Failure, Success, Try}

package object log extends Logging {

  /**
    * Route JUL logging to SLF4J, replacing the handlers
    * of the JUL root logger with the SLF4J bridge.
    */
  def configureJul(): Unit = {
    // Removing the root handlers first stops JUL's own console handler from printing each record
    // next to the SLF4J bridge.
    SLF4JBridgeHandler.removeHandlersForRootLogger()
    LoggerFactory.getLogger(this.getClass).debug("Installing JULToSLF4J")
    SLF4JBridgeHandler.install()
  }

  /**
    * Configure Logback logging backend from a configuration
    * file.
    *
    * @param conf XML configuration file for Logback
    * @return Success if configuration file has been parsed and used correctly
    */
  def configureLogback(conf: File): Try[Unit] = {
    info(s"Configuring logs from file '$conf'")
    LoggerFactory.getILoggerFactory match {
      case ctx: LoggerContext =>
        val result = Try {
          val configurator = new JoranConfigurator
          configurator.setContext(ctx)
          // Reset drops the appenders of the current configuration so that the file replaces it
          // instead of adding to it.
          ctx.reset()
          configurator.doConfigure(conf)
        }
        // This runs outside the Try so that parse errors and warnings are printed even when
        // configuration failed.
        StatusPrinter.printInCaseOfErrorsOrWarnings(ctx)
        result
      case other =>
        // SLF4J is bound to another backend here, so Logback cannot be configured.
        Failure(new IllegalStateException(s"Expected a class of LoggerContext but found ${other.getClass.getName}"))
    }
  }

  /**
    * Fully configure the logging facilities: JUL-SLF4J bridging
    * as well as Logback backend.
    *
    * @param conf optional XML configuration file path for Logback. If None, Logback keeps its default configuration
    */
  def configureLogs(conf: Option[File]): Try[Unit] = {
    configureJul()
    conf match {
      case Some(logConfigurationFile) =>
        configureLogback(logConfigurationFile)
      case None =>
        info("No log configuration file specified, using default")
        Success({})
    }
  }

}
