// Stand-in for the IDE platform's API: helpers over a source tree.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): List<T> = children.filterIsInstance<T>()
