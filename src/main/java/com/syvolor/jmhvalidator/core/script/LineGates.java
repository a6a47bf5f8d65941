/*
 * A line is checkable only when it is non-null and both BracketCheck and CommandSyntax report no
 * fault.
 */
package com.syvolor.jmhvalidator.core.script;

public final class LineGates {
    private LineGates() {
    }

    public static boolean checkable(String line) {
        return line != null && BracketCheck.firstFault(line).isEmpty() && CommandSyntax.error(line).isEmpty();
    }
}
