// The start: plays the IDE's part, asking for the configuration of each route of this server:
//     fun Application.module() { routing { get("/") { … }; users() } }
//     fun Route.users() { get("/users") { … } }
//     fun main() { embeddedServer(Netty) { module() } }
package com.intellij.ktor.oas

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.*
import org.jetbrains.uast.toUElement

fun main() {
    val file = PsiElement(null)
    val module = KtNamedFunction(file, "module", "Application")
    val users = KtNamedFunction(file, "users", "Route")
    val routing = lambdaBody(module, "routing")
    val routes = mapOf("/" to KtCallExpression(routing, "get"), "/users" to KtCallExpression(users, "get"))
    KtCallExpression(routing, "users", users)
    KtCallExpression(lambdaBody(KtNamedFunction(file, "main", null), "embeddedServer"), "module", module)
    for ((path, route) in routes) {
        val found = findKtorApplicationConfig(route.toUElement()!!)?.sourcePsi as? KtNamedFunction
        println("get(\"$path\"): ${found?.name ?: "none"}")
    }
}

fun lambdaBody(parent: PsiElement, callee: String) =
    KtBlockExpression(KtLambdaExpression(KtLambdaArgument(KtCallExpression(parent, callee))))
