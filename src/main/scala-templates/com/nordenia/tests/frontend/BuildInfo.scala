package com.nordenia.tests.frontend

/** Filled in by the build (templating-maven-plugin), from the pom and the git checkout. */
object BuildInfo {
  val moduleName: String = "${project.artifactId}"
  val version: String = "${project.version}"
  val commit: Option[String] = Some("${git.commit.id.abbrev}")
}
