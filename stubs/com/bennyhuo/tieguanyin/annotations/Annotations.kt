// Stand-in for Tieguanyin's annotations (com.bennyhuo.tieguanyin), written from this app's callers (not the real library).
// The app's *Builder classes are already written by hand, so these only mark the code.
package com.bennyhuo.tieguanyin.annotations

@Retention(AnnotationRetention.BINARY)
annotation class Builder

@Retention(AnnotationRetention.BINARY)
annotation class Required

@Retention(AnnotationRetention.BINARY)
annotation class Optional

@Retention(AnnotationRetention.BINARY)
annotation class Generated
