// Stand-in for the IDE platform's API: the Kotlin source tree, built by nesting constructors.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement

class KtNamedFunction(parent: PsiElement?, val name: String, receiver: String?) : PsiElement(parent) {
    val receiverTypeReference = receiver?.let { KtTypeReference(this, it) }
}

class KtTypeReference(parent: PsiElement?, val text: String) : PsiElement(parent)

/** A call of [calleeName], referring to [target] when that is in the tree. */
class KtCallExpression(parent: PsiElement?, val calleeName: String, override val target: KtNamedFunction? = null) : PsiElement(parent)

class KtLambdaArgument(parent: PsiElement?) : PsiElement(parent) {
    val lambdaExpression get() = children.firstOrNull() as? KtLambdaExpression
}

class KtLambdaExpression(parent: PsiElement?) : PsiElement(parent) {
    val bodyExpression get() = children.firstOrNull() as? KtBlockExpression
}

class KtBlockExpression(parent: PsiElement?) : PsiElement(parent) {
    val statements get() = children
}
