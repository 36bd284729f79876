/*
 * Drives the users HTTP API end to end with the JDK HTTP client. It covers listing the seeded
 * users, fetching, creating, replacing and deleting by id, 400 for invalid bodies, 404 for unknown
 * ids, the wildcard CORS header and the access-log line. Bodies are decoded with the imported
 * circe codecs, so server output must read back as equal User values.
 */
package com.nordenia.tests.frontend

import java.net.{InetSocketAddress, URI}
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.util.UUID

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender
import com.nordenia.tests.frontend.json._
import com.twitter.finagle.ListeningServer
import com.twitter.util.Await
import io.circe.Decoder
import io.circe.jawn.decode
import org.junit.Assert._
import org.junit.{After, Before, Test}
import org.slf4j.LoggerFactory

/** Each test runs the endpoints as the server joins them, on a fresh server over loopback. */
class UsersServerTest {
  private var server: ListeningServer = _
  private val client = HttpClient.newHttpClient()
  /**
   * A valid body. Invalid variants are made from it by string replacement, so its exact "ada" and
   * picture URL matter.
   */
  private val ada = """{"name":{"first":"ada","last":"byron"},"picture":"https://example.org/ada.jpg"}"""
  private val unknown = s"/users/${UUID.randomUUID()}"

  /**
   * Port 0 is passed, so send reads the port actually bound from boundAddress instead of assuming
   * one.
   */
  @Before def start(): Unit = server = UsersServer.configureHttpServer(0).get
  @After def stop(): Unit = Await.result(server.close())

  /**
   * Every request sends a JSON content type and a body, empty by default, even for GET and DELETE.
   * Origin is added only when given.
   */
  private def send(method: String, path: String, body: String = "", origin: Option[String] = None): HttpResponse[String] = {
    val port = server.boundAddress.asInstanceOf[InetSocketAddress].getPort
    val request = HttpRequest.newBuilder(URI.create(s"http://127.0.0.1:$port$path"))
      .method(method, HttpRequest.BodyPublishers.ofString(body))
      .header("Content-Type", "application/json")
    origin.foreach(request.header("Origin", _))
    client.send(request.build(), HttpResponse.BodyHandlers.ofString())
  }

  /**
   * Throws the circe error when decoding fails, so a malformed response fails the test with that
   * message.
   */
  private def as[A: Decoder](response: HttpResponse[String]): A = decode[A](response.body).fold(throw _, identity)

  private def users(): Seq[User] = as[Seq[User]](send("GET", "/users"))

  @Test def listGivesTheSeededUsers(): Unit = {
    val listed = users()
    // Both the count and the first name depend on the server's seed data and insertion order.
    assertEquals(10, listed.size)
    assertEquals("maëlle", listed.head.name.first.value)
  }

  @Test def getFindsAUserAndAnswers404ForAnUnknownId(): Unit = {
    val user = users()(2)
    val response = send("GET", s"/users/${user.id}")
    assertEquals(200, response.statusCode)
    assertEquals(user, as[User](response))
    assertEquals(404, send("GET", unknown).statusCode)
  }

  @Test def postAddsAUserWithANewId(): Unit = {
    val response = send("POST", "/users", ada)
    assertEquals(201, response.statusCode)
    val created = as[User](response)
    assertEquals("ada", created.name.first.value)
    assertEquals(created, as[User](send("GET", s"/users/${created.id}")))
  }

  @Test def postRejectsAnEmptyNameAndARelativePicture(): Unit = {
    assertEquals(400, send("POST", "/users", ada.replace("\"ada\"", "\"\"")).statusCode)
    assertEquals(400, send("POST", "/users", ada.replace("https://example.org/ada.jpg", "ada.jpg")).statusCode)
    // Neither the empty first name nor the relative picture URI was stored.
    assertEquals(10, users().size)
  }

  @Test def putReplacesTheUserUnderThePathId(): Unit = {
    val id = users().head.id
    val response = send("PUT", s"/users/$id", ada)
    assertEquals(200, response.statusCode)
    val updated = as[User](response)
    // The body has no id, so the id kept is the one in the path.
    assertEquals(id, updated.id)
    assertEquals("ada", updated.name.first.value)
    assertEquals(updated, as[User](send("GET", s"/users/$id")))
  }

  @Test def putOnAnUnknownIdAnswers404AndStoresNothing(): Unit = {
    assertEquals(404, send("PUT", unknown, ada).statusCode)
    assertEquals(404, send("GET", unknown).statusCode)
  }

  @Test def deleteRemovesTheUserOnce(): Unit = {
    val path = s"/users/${users().head.id}"
    assertEquals(200, send("DELETE", path).statusCode)
    assertEquals(404, send("GET", path).statusCode)
    // A second DELETE finds nothing, and the list drops from ten users to nine.
    assertEquals(404, send("DELETE", path).statusCode)
    assertEquals(9, users().size)
  }

  @Test def corsAllowsAnyOrigin(): Unit = {
    val response = send("GET", "/users", origin = Some("http://front.test"))
    assertEquals("*", response.headers.firstValue("Access-Control-Allow-Origin").orElse(null))
  }

  @Test def eachRequestWritesOneAccessLogLine(): Unit = {
    val appender = new ListAppender[ILoggingEvent]
    appender.start()
    // A ListAppender captures the access-log events in memory. It is detached in finally so later
    // tests are unaffected.
    val logger = LoggerFactory.getLogger("access-log").asInstanceOf[Logger]
    logger.addAppender(appender)
    try {
      send("GET", unknown)
      // The line is written when the response completes, which may be just after the client has it.
      val deadline = System.currentTimeMillis + 5000
      // Polls every 20 ms for up to five seconds.
      while (appender.list.isEmpty && System.currentTimeMillis < deadline) Thread.sleep(20)
      assertEquals(1, appender.list.size)
      val line = appender.list.get(0).getFormattedMessage
      // Expects a common-log-style line with the loopback address, a bracketed time, the request
      // line and a 404. The line is passed as the message so a mismatch shows it.
      assertTrue(line, line.matches(s"""127\\.0\\.0\\.1 - - \\[.+\\] "GET $unknown HTTP/1\\.1" 404 .*"""))
    } finally logger.detachAppender(appender)
  }
}
