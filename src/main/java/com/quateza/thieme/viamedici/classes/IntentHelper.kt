/*
 * Reports whether every argument passed to validateVariables is non-null, stopping at the first
 * null; no arguments yields true.
 */
package com.quateza.thieme.viamedici.classes

class IntentHelper {
    companion object {
        fun validateVariables(vararg variables : Any?): Boolean {
            for(variable : Any? in variables) {
                if(variable == null) {
                    return false
                }
            }

            return true
        }
    }
}
