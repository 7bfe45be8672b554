/*
 * Tests findKtorApplicationConfig on trees built with the stub PSI constructors, where a
 * KtCallExpression with a target stands for a call of that function. Each case places a `get`
 * route and checks which function or lambda body is reported as its configuration.
 */
package com.intellij.ktor.oas

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.*
import org.jetbrains.uast.toUElement
import kotlin.test.Test
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class KtorApplicationConfigFinderUtilsTest {
    private val file = PsiElement(null)

    /**
     * Hangs a fresh `get` call under parent and returns the PSI element of the configuration found
     * for it, or null.
     */
    private fun configOf(parent: PsiElement) = findKtorApplicationConfig(KtCallExpression(parent, "get").toUElement()!!)?.sourcePsi

    @Test
    fun topMostApplicationExtension() {
        val module = KtNamedFunction(file, "module", "Application")
        val top = KtNamedFunction(file, "top", "io.ktor.server.application.Application")
        KtCallExpression(top, "module", module)
        // top calls module, so the outermost Application extension is expected, not module itself.
        assertSame(top, configOf(lambdaBody(module, "routing")))
    }

    @Test
    fun routeExtensionFollowedToItsRouting() {
        val module = KtNamedFunction(file, "module", "Application")
        val users = KtNamedFunction(file, "users", "Route")
        KtCallExpression(lambdaBody(module, "routing"), "users", users)
        // users is called inside module's routing lambda, so the route is traced back to module.
        assertSame(module, configOf(users))
    }

    @Test
    fun embeddedServerBodyOrItsModule() {
        val main = KtNamedFunction(file, "main", null)
        val server = lambdaBody(main, "embeddedServer")
        // Without a module function, the embeddedServer lambda's block itself is expected.
        assertSame(server, configOf(lambdaBody(server, "routing")))

        val module = KtNamedFunction(file, "module", "Application")
        KtCallExpression(lambdaBody(main, "embeddedServer"), "module", module)
        assertSame(module, configOf(lambdaBody(module, "routing")))
    }

    @Test
    fun noRoutingOrNoConfiguration() {
        // A `get` with no enclosing routing call gives null.
        assertNull(configOf(KtNamedFunction(file, "module", "Application")))
        // A routing call inside a function with no receiver and no embeddedServer gives null.
        assertNull(configOf(lambdaBody(KtNamedFunction(file, "plain", null), "routing")))
    }

    /**
     * The timeout makes endless recursion on call cycles fail instead of hang.
     */
    @Test(timeout = 10_000)
    fun mutualCallsEndAtDepthCap() {
        val a = KtNamedFunction(file, "a", "Application")
        val b = KtNamedFunction(file, "b", "Application")
        KtCallExpression(a, "b", b)
        KtCallExpression(b, "a", a)
        val found = configOf(lambdaBody(a, "routing"))
        // a and b call each other, so either may be reported.
        assertTrue(found === a || found === b)

        val users = KtNamedFunction(file, "users", "Route")
        KtCallExpression(users, "users", users)
        // users only calls itself and never reaches a routing call.
        assertNull(configOf(users))
    }
}
