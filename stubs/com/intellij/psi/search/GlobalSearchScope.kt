// Stand-in for the IDE platform's API: a search scope, here a whole project.
package com.intellij.psi.search

import com.intellij.openapi.project.Project

class GlobalSearchScope(val project: Project) {
    companion object {
        fun projectScope(project: Project) = GlobalSearchScope(project)
    }
}
