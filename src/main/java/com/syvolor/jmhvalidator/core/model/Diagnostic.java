/*
 * Pairs a finding with its location; renderText appends the provenance, with the one-based column,
 * to the message.
 */
package com.syvolor.jmhvalidator.core.model;

public record Diagnostic(
        Provenance provenance,
        int charOneBased,
        Severity severity,
        DiagnosticCode code,
        String message) {

    public String renderText() {
        return message + " at " + provenance.describe(charOneBased);
    }
}
