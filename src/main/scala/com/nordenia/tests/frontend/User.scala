/*
 * A user: a UUID id, a picture URI, and first and last names refined to be non-empty.
 */
package com.nordenia.tests.frontend

import java.net.URI
import java.util.UUID

import eu.timepit.refined.api.Refined
import eu.timepit.refined.collection.NonEmpty

final case class User(id: UUID, name: User.Names, picture: URI)

object User {
  final case class Names(first: String Refined NonEmpty, last: String Refined NonEmpty)
}
