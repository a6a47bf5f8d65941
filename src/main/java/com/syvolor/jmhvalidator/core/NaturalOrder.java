package com.syvolor.jmhvalidator.core;

import java.util.Comparator;

/**
 * Natural-order name comparison: digit runs compare by value, so {@code mod2} sorts before
 * {@code mod10}; other characters compare case-insensitively, with the plain string order
 * breaking ties.
 */
public final class NaturalOrder {

    private NaturalOrder() {}

    public static Comparator<String> comparator() {
        return NaturalOrder::compare;
    }

    private static int compare(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            // Only runs that both start here compare by value; "01" and "1" are equal at this
            // step, and the loop moves past both.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                int byValue = compareDigits(a.substring(i, endA), b.substring(j, endB));
                if (byValue != 0) return byValue;
                i = endA;
                j = endB;
                continue;
            }
            int byChar = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
            if (byChar != 0) return byChar;
            i++;
            j++;
        }
        // The side with more unread text sorts later. Equal remainders fall back to the plain
        // order, so "a01" and "a1" still differ ("a01" first).
        int byLength = Integer.compare(a.length() - i, b.length() - j);
        return byLength != 0 ? byLength : a.compareTo(b);
    }

    private static int digitsEnd(String s, int from) {
        int end = from;
        while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
        return end;
    }

    /** Leading zeros are ignored; a longer run of significant digits is the larger number. */
    private static int compareDigits(String a, String b) {
        // The lookahead keeps one last char, so "000" becomes "0" and not "". Example: "007"
        // against "10" compares "7" with "10", and the shorter one is smaller.
        String x = a.replaceFirst("^0+(?=.)", "");
        String y = b.replaceFirst("^0+(?=.)", "");
        return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }
}
