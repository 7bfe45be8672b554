/*
 * Finds the Ktor application configuration that hosts a given element. It first climbs to the
 * enclosing routing call, following Route extension functions back to their project call sites.
 * From there it climbs through Application extensions and their callers until it reaches an
 * embedded server call or runs out of callers. Both walks run inside read actions, use
 * project-scoped reference searches and are capped by MAX_DEPTH_APPLICATION_EXTENSION.
 */
package com.intellij.ktor.oas

import com.intellij.ktor.isApplicationExtensionMethod
import com.intellij.ktor.isEmbeddedServerCallElement
import com.intellij.ktor.isRouteExtensionMethod
import com.intellij.ktor.isRoutingMethodCall
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.childrenOfType
import com.intellij.util.Plow
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements

/**
 * Cap on caller hops, so extensions that call each other cannot loop forever.
 */
private const val MAX_DEPTH_APPLICATION_EXTENSION: Int = 100

/**
 * Returns null when no routing call encloses the element.
 */
internal fun findKtorApplicationConfig(uElement: UElement): UElement? {
    val routingCallElement = findParentRoutingCall(uElement) ?: return null
    return findTopMostApplicationExtension(routingCallElement)
}

private fun findTopMostApplicationExtension(initialCall: UCallExpression): UElement? {
    var lastAppExtension: UMethod? = null

    // Walk back through the callers of Application extensions
    val externalMethodOrCall = ReadAction.compute<UElement?, Throwable> {
        var uCall: UElement = initialCall
        var containingMethodOrCall: UElement? = null
        // Runs at most MAX_DEPTH_APPLICATION_EXTENSION + 1 times; if the cap is hit, the last
        // containing element found is the result.
        repeat(MAX_DEPTH_APPLICATION_EXTENSION + 1) {
            val containingElement = uCall.withContainingElements.find { it.isApplicationExtensionMethod() || it.isEmbeddedServerCallElement() } ?: return@compute null

            containingMethodOrCall = containingElement

            // An embedded server call ends the walk at once.
            if (!containingElement.isApplicationExtensionMethod()) {
                return@compute containingElement
            }
            val containingAppExtension = containingElement as? UMethod ?: return@compute containingElement

            val sourceElement = containingAppExtension.sourcePsi ?: return@compute containingElement

            // The next starting point is any one project call site of the extension; findAny picks
            // one arbitrarily, so with several callers only one chain is followed. With no caller,
            // the extension itself is the result.
            uCall = Plow.of<PsiReference> { p -> ReferencesSearch.search(sourceElement, GlobalSearchScope.projectScope(sourceElement.project)).forEach(p) }
                .mapNotNull { sr ->
                    sr.element.toUElement()
                        ?.getUCallExpression()
                }
                .findAny()
                ?: return@compute containingElement
            // Set only after a caller is found, so it names the last extension whose call site was
            // followed.
            lastAppExtension = containingAppExtension
        }

        containingMethodOrCall
    }

    // An embedded server: try to extract its body
    if (externalMethodOrCall?.isEmbeddedServerCallElement() == true) {
        val embeddedServerUCall = externalMethodOrCall as? UCallExpression ?: return lastAppExtension

        val embeddedServerKtCall = embeddedServerUCall.sourcePsi as? KtCallExpression ?: return lastAppExtension
        // Takes the trailing lambda as the server's configuration block.
        val embeddedServerLambda = embeddedServerKtCall.childrenOfType<KtLambdaArgument>().lastOrNull() ?: return lastAppExtension
        val embeddedServerBlock = embeddedServerLambda.lambdaExpression?.bodyExpression ?: return lastAppExtension

        // A body that is a single non-routing call, such as a lone module() call, holds no routes
        // itself, so the last extension followed is returned instead of the body.
        embeddedServerBlock.statements.singleOrNull()?.let {
            if (it is KtCallExpression && !it.getUastParentOfType<UElement>()!!.isRoutingMethodCall()) {
                return lastAppExtension
            }
        }

        return embeddedServerBlock.toUElement()
    }

    // A walk that ended at a method returns that method; otherwise the last extension followed,
    // which may be null.
    return externalMethodOrCall as? UMethod ?: lastAppExtension
}

/**
 * Climbs to the nearest routing call, hopping from Route extension functions to their first
 * project caller.
 */
private fun findParentRoutingCall(initialElement: UElement): UCallExpression? {
    var uElement: UElement? = initialElement
    var depth = 0

    runReadAction {
        while (uElement != null) {
            val routingParent = uElement?.withContainingElements?.find { it.isRouteExtensionMethod() || it.isRoutingMethodCall() }

            if (routingParent == null) {
                uElement = null
                break
            }

            if (routingParent.isRouteExtensionMethod()) {
                // Jump to the first project call site of the route extension. With none, or past the
                // depth cap (extensions that call each other), the loop ends and null is returned.
                uElement = routingParent.sourcePsi?.takeIf { depth++ < MAX_DEPTH_APPLICATION_EXTENSION }?.let { psi ->
                    ReferencesSearch.search(psi, GlobalSearchScope.projectScope(psi.project)).asIterable().firstNotNullOfOrNull { ref ->
                        ref.element.toUElement()?.getUCallExpression()
                    }
                }
            }
            else if (routingParent.isRoutingMethodCall()) {
                uElement = routingParent
                break
            }
            else {
                uElement = null
            }
        }
    }

    // The getParentOfType(false) call includes the element itself, so a routing call found above
    // is returned unchanged.
    return uElement?.getParentOfType<UCallExpression>(false)
}
