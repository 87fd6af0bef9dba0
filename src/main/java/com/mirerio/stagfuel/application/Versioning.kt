package com.mirerio.stagfuel.application

/**
 * A development build carries "debug" in its version name (as VersionInfoFactory also reads it); a release name is
 * plain major.minor.patch.
 */
fun String.isDevBuild(): Boolean = contains("debug")
