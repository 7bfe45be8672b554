// Stand-in for the IDE platform's API: the UAST view of the Kotlin source tree.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction

/**
 * Any PSI element converts to a plain UElement in this stub, unlike UAST, where toUElement can
 * give null.
 */
open class UElement(val sourcePsi: PsiElement?) {
    val uastParent get() = sourcePsi?.parent.toUElement()
}

class UMethod(psi: KtNamedFunction) : UElement(psi)

class UCallExpression(psi: KtCallExpression) : UElement(psi) {
    val methodName: String? = psi.calleeName
}

fun PsiElement?.toUElement(): UElement? = when (this) {
    null -> null
    is KtNamedFunction -> UMethod(this)
    is KtCallExpression -> UCallExpression(this)
    else -> UElement(this)
}

val UElement.withContainingElements get() = generateSequence(this) { it.uastParent }

inline fun <reified T : UElement> UElement.getParentOfType(strict: Boolean): T? =
    withContainingElements.drop(if (strict) 1 else 0).filterIsInstance<T>().firstOrNull()

fun UElement.getUCallExpression(): UCallExpression? = getParentOfType(false)

inline fun <reified T : UElement> PsiElement.getUastParentOfType(): T? = toUElement()?.getParentOfType(false)
