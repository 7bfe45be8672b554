// Stand-in for the IDE platform's API: read actions, run at once as there are no locks here.
package com.intellij.openapi.application

object ReadAction {
    fun <T, E : Throwable> compute(action: () -> T): T = action()
}

fun <T> runReadAction(action: () -> T): T = action()
