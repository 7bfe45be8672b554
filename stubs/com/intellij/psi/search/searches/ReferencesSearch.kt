// Stand-in for the IDE platform's API: finding what refers to an element.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Query

object ReferencesSearch {
    fun search(element: PsiElement, scope: GlobalSearchScope) =
        Query(scope.project.elements.filter { it.target === element }.map(::PsiReference))
}
