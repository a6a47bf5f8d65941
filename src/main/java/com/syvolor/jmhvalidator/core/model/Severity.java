/*
 * The two levels a Diagnostic can carry: ERROR or WARNING.
 */
package com.syvolor.jmhvalidator.core.model;

public enum Severity {
    ERROR,
    WARNING
}
