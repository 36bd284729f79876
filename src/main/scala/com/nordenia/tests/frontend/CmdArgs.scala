/*
 * Turns command-line arguments into a CmdArgs through a scopt parser whose header shows module
 * name, version and commit.
 */
package com.nordenia.tests.frontend

final case class CmdArgs(port: Int = 8181)
object CmdArgs {
  /**
   * Starts from the default port 8181; None means parsing failed.
   */
  def parse(args: Array[String]): Option[CmdArgs] = parser.parse(args, CmdArgs())

  val parser = new scopt.OptionParser[CmdArgs](BuildInfo.moduleName) {
    head(
      BuildInfo.moduleName,
      BuildInfo.version,
      BuildInfo.commit.map("(commit "+_+")").getOrElse(""))

    help("help").text("print this usage text")
    version("version")

    opt[Int]('p', "port")
      .valueName("<port>")
      .action((port, conf) => conf.copy(port = port))
      .text("listen on port <port>")
  }
}
