/*
 * Stateless predicate that matches script references of INITIALIZER type.
 */
package com.pelnovia.apps.md.controller

internal object PythonExtensionInitInitializerClosure1x1 : Function1<PythonExtension.ScriptReference?,Boolean> {

    /**
     * A null argument throws rather than returning false.
     */
    override fun invoke(s: PythonExtension.ScriptReference?)
        = s!!.scriptType == PythonExtension.ActionType.INITIALIZER

}
