/*
 * Builds Finch endpoints that list, read, create, update and delete users in the UserDatabase
 * passed to each method. Request bodies decode to a UUID => User function, so the id always comes
 * from outside the JSON body. Lookups that find nothing answer NotFound.
 */
package com.nordenia.tests.frontend

import java.util.UUID

import io.finch._
import io.finch.circe.jacksonSerializer._

object Endpoints {
  import json._
  private val usersPath = path("users")
  private val userPath = usersPath :: path[UUID]

  /**
    * Get all users
    */
  def listUsers(db: UserDatabase): Endpoint[Seq[User]] = get(usersPath) {
    Ok(db.list())
  }

  /**
    * Get a single user
    */
  def getUser(db: UserDatabase): Endpoint[User] = get(userPath) { id: UUID =>
    db.get(id).map(Ok).getOrElse(NotFound(new Exception(s"$id not found")))
  }

  /**
    * Create a new user
    */
  def createUser(db: UserDatabase): Endpoint[User] = post(usersPath :: jsonBody[UUID => User]) { f: (UUID => User) =>
    Created(db.add(f))
  }

  /**
    * Update an existing user
    */
  def updateUser(db: UserDatabase): Endpoint[User] = put(userPath :: jsonBody[UUID => User]) { (id: UUID, f: UUID => User) =>
    // Builds the user with the id from the path; update returning false means no such user, which
    // is answered with NotFound.
    val user = f(id)

    if (!db.update(user)) {
      NotFound(new Exception(s"$id not found"))
    } else {
      Ok(user)
    }
  }

  /**
    * Delete an existing user
    */
  def deleteUser(db: UserDatabase): Endpoint[Unit] = delete(userPath) { id: UUID =>
    db.delete(id).map(_ => Ok({})).getOrElse(NotFound(new Exception(s"$id not found")))
  }

}
