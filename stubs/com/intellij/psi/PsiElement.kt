// Stand-in for the IDE platform's API: a source tree node and a reference to one.
package com.intellij.psi

import com.intellij.openapi.project.Project

open class PsiElement(val parent: PsiElement?) {
    val children = mutableListOf<PsiElement>()
    val project: Project = parent?.project ?: Project()
    open val target: PsiElement? get() = null

    init {
        parent?.children?.add(this)
        project.elements += this
    }
}

class PsiReference(val element: PsiElement)
