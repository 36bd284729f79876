package com.nordenia.tests.frontend

import java.util.UUID

import scala.collection.mutable

/**
  * Users kept in memory and shared by all requests. Every member holds the lock of this
  * database, so requests served on several threads see each change whole.
  * Users are listed in the order they were added.
  */
class UserDatabase {
  private val users = mutable.LinkedHashMap.empty[UUID, User]

  def list(): Seq[User] = synchronized { users.values.toList }

  def get(id: UUID): Option[User] = synchronized { users.get(id) }

  /**
    * Builds the user with a fresh random id, stores it and returns it.
    */
  def add(f: UUID => User): User = synchronized {
    val user = f(UUID.randomUUID())
    users(user.id) = user
    user
  }

  /**
    * Replaces the stored user with the same id; false, storing nothing, when there is none.
    */
  def update(user: User): Boolean = synchronized {
    val known = users.contains(user.id)
    if (known) users(user.id) = user
    known
  }

  def delete(id: UUID): Option[User] = synchronized { users.remove(id) }
}
