/*
 * Predicate that is true when a script reference's method name exactly equals the name given at
 * construction.
 */
package com.pelnovia.apps.md.controller

internal class PythonExtensionGetScriptForMethodClosure(private val methodName: String)
    : Function1<PythonExtension.ScriptReference, Boolean> {

    override fun invoke(s: PythonExtension.ScriptReference)
            = methodName == s.getMethodName()

}
