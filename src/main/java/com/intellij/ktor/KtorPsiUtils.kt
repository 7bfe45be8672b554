/*
 * Predicates that classify UAST elements for Ktor configuration lookups: extension functions are
 * matched by their receiver type's simple name, and calls by their method name.
 */
package com.intellij.ktor

import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod

/** `fun Application.module()`, the receiver qualified or not. */
fun UElement.isApplicationExtensionMethod(): Boolean = hasReceiverType("Application")

/** An extension of `Route` or `Routing`: its body declares routes. */
fun UElement.isRouteExtensionMethod(): Boolean = hasReceiverType("Route", "Routing")

/**
 * Only the name is compared, so any call named routing counts, whatever it resolves to.
 */
fun UElement.isRoutingMethodCall(): Boolean = (this as? UCallExpression)?.methodName == "routing"

fun UElement.isEmbeddedServerCallElement(): Boolean = (this as? UCallExpression)?.methodName == "embeddedServer"

private fun UElement.hasReceiverType(vararg simpleNames: String): Boolean {
    val function = (this as? UMethod)?.sourcePsi as? KtNamedFunction ?: return false
    // Only the part after the last dot is compared, so `io.ktor.server.application.Application`
    // and `Application` both match; no receiver gives null, which never matches.
    return function.receiverTypeReference?.text?.substringAfterLast('.') in simpleNames
}
