/*
 * Circe JSON codecs for the frontend's users, encoding URIs as plain strings and deriving
 * semi-automatic codecs for users and their names, with refined-type support imported.
 */
package com.nordenia.tests.frontend

import java.net.{URI, URL}
import java.util.UUID

import io.circe.{Decoder, Encoder}
import io.circe.generic.semiauto._
import io.circe.refined._

import scala.util.Try

object json {

  implicit val uriDecoder: Decoder[URI] =
    // Going through URL rejects relative or unknown-protocol strings, and emapTry turns any thrown
    // exception into a decoding failure.
    Decoder[String].emapTry { str => Try(new URL(str).toURI) }

  implicit val uriEncoder: Encoder[URI] = Encoder[String].contramap(_.toString)

  implicit val namesDecoder: Decoder[User.Names] = deriveDecoder[User.Names]
  implicit val namesEncoder: Encoder[User.Names] = deriveEncoder[User.Names]

  implicit val userDecoder: Decoder[User] = deriveDecoder[User]
  implicit val userEncoder: Encoder[User] = deriveEncoder[User]

  // Decodes a user without its id; the id is supplied afterwards
  implicit val incompleteUserDecoder: Decoder[UUID => User] = deriveDecoder[UUID => User]
}
