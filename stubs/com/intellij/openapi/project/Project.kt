// Stand-in for the IDE platform's API: a project and the PSI elements created in it.
package com.intellij.openapi.project

class Project {
    val elements = mutableListOf<com.intellij.psi.PsiElement>()
}
