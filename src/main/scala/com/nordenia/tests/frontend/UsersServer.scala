/*
 * Runs an HTTP service that exposes user list, get, create, update and delete endpoints over an
 * in-memory database seeded with ten users. Startup reads the port from the command line,
 * configures logging, then builds and binds the server. Each request passes through access
 * logging, then CORS handling, then the combined Finch endpoints. On success the main thread
 * blocks until the server closes; a failure in logging or server setup is logged as fatal.
 */
package com.nordenia.tests.frontend

import java.net.URI
import java.util.UUID

import com.nordenia.log._
import com.nordenia.log.finagle.AccessLogFilter
import com.nordenia.tests.frontend.json._
import com.twitter.finagle._
import com.twitter.finagle.http.filter.Cors
import com.twitter.util.Await
import eu.timepit.refined.api.Refined
import eu.timepit.refined.auto._
import eu.timepit.refined.collection.NonEmpty
import grizzled.slf4j.Logging
import io.finch._
import io.finch.circe.dropNullKeys._

import scala.util.{Failure, Success, Try}

object UsersServer extends App with Logging {

  def getDatabase(): UserDatabase = {
    // Returns a function of the id, so whatever applies it chooses each user's UUID; the name
    // literals are checked non-empty at compile time through refined's auto conversions.
    def user(first: String Refined NonEmpty, last: String Refined NonEmpty, picture: URI): UUID => User =
      id => User(id, User.Names(first, last), picture)
    val db = new UserDatabase()
    db.add(user("maëlle", "lopez", new URI("https://randomuser.me/api/portraits/women/15.jpg")))
    db.add(user("carol", "hamilton", new URI("https://randomuser.me/api/portraits/women/31.jpg")))
    db.add(user("wilhelm", "könig", new URI("https://randomuser.me/api/portraits/men/79.jpg")))
    db.add(user("henry", "white", new URI("https://randomuser.me/api/portraits/men/2.jpg")))
    db.add(user("signe", "petersen", new URI("https://randomuser.me/api/portraits/women/75.jpg")))
    db.add(user("magnus", "christensen", new URI("https://randomuser.me/api/portraits/men/50.jpg")))
    db.add(user("travis", "stone", new URI("https://randomuser.me/api/portraits/men/27.jpg")))
    db.add(user("sheryl", "barrett", new URI("https://randomuser.me/api/portraits/women/49.jpg")))
    db.add(user("lotta", "kotila", new URI("https://randomuser.me/api/portraits/women/22.jpg")))
    db.add(user("philip", "young", new URI("https://randomuser.me/api/portraits/men/25.jpg")))
    db
  }

  def configureHttpServer(port: Int): Try[ListeningServer] = {
    info("Setting up HTTP server")
    // Seeding runs before the Try, so only failures in CORS setup or binding come back as a
    // Failure.
    val db: UserDatabase = getDatabase()
    Try {
      // Allows any origin, but only the four listed methods and two listed headers.
      val corsPolicy: Cors.Policy = Cors.Policy(
        allowsOrigin = _ => Some("*"),
        allowsMethods = _ => Some(Seq("GET", "POST", "PUT", "DELETE")),
        allowsHeaders = _ => Some(Seq("Content-Type", "Authorization")))

      val corsFilter = new Cors.HttpFilter(corsPolicy)

      // Binds on all interfaces.
      val server = Http.server.serve(
        s"0.0.0.0:${port}",
        (AccessLogFilter() andThen corsFilter andThen (
          Endpoints.listUsers(db) :+:
          Endpoints.getUser(db) :+:
          Endpoints.createUser(db) :+:
          Endpoints.updateUser(db) :+:
          Endpoints.deleteUser(db)
        ).toService))
      info(s"Accepting connections on ${server.boundAddress}")
      server
    }
  }

  for {
    // If parsing yields no CmdArgs, the body never runs and the program ends without starting a
    // server.
    CmdArgs(port) <- CmdArgs.parse(args)
  } {
    (for {
      _      <- configureLogs(None) // Initialize logs first to activate the logger used everywhere else
      server <- configureHttpServer(port)
    } yield server) match {
      case Success(server) =>
        // Closes the server on JVM shutdown, which also releases the Await below.
        sys.addShutdownHook({
          server.close().onSuccess { _ =>
            info(s"Server stopped")
          }
        })
        // Block until the server stops accepting HTTP requests
        Await.ready(server)
        info(s"Exiting")

      case Failure(e) =>
        error(s"Fatal error: ${e.getMessage}", e)
    }

  }
}
