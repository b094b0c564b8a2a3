/*
 * Declares a file-private constant key string, usable only within this file.
 */

package com.milavex.module.dynamic

private const val NAME = "name"
