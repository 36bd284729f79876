package com.nordenia.log.finagle

import com.twitter.finagle.http.Request
import com.twitter.finagle.http.filter.{CommonLogFormatter, LoggingFilter}
import com.twitter.logging.Logger
import org.slf4j.bridge.SLF4JBridgeHandler

/**
  * Filter that logs http requests using the common log format.
  * Logging is done in SLF4J
  */
class AccessLogFilter private(logger: Logger) extends LoggingFilter[Request](logger, new CommonLogFormatter)

object AccessLogFilter {
  private def logger = {
    val logger = Logger.get("access-log")
    // The logger is rebuilt on every apply(); clearing first keeps bridge handlers from piling up.
    logger.clearHandlers()
    logger.addHandler(new SLF4JBridgeHandler())
    // Without this, each access line would also reach the parent handlers and be logged twice.
    logger.setUseParentHandlers(false)
    logger
  }

  def apply(): AccessLogFilter = new AccessLogFilter(logger)
}
