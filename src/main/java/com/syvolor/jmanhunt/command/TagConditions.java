/*
 * Evaluates a condition or math expression in two passes: the text is split into tokens (quoted
 * text, parentheses, operators, and bare words or numbers), then a recursive-descent Parser reads
 * them. The parse runs from loosest to tightest binding: or, and, not, one comparison, plus and
 * minus, times, divide and modulo, unary minus, power, and atoms. Each rule yields a Double,
 * Boolean or String, or null when malformed, and a null stops every rule above it. The rules share
 * the Parser's position, and evaluate rejects any tokens left unread. number and truth read the
 * result as a number or a condition, and format turns a value back into tag text.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Evaluates the expressions of {@code <if>} and {@code <while>} conditions and of the math tags'
 * arguments, once their nested tags ran: numbers with {@code + - * / % ^} and parentheses,
 * comparisons ({@code == = != > < >= <=}), {@code &&}/{@code and}, {@code ||}/{@code or},
 * {@code !}/{@code not}, and bare or quoted text. Two numbers compare as numbers; anything else
 * compares as text, ignoring case. Bare words next to each other read as one text, so
 * {@code Good luck == Good luck} holds.
 */
public final class TagConditions {

    private TagConditions() {
    }

    /**
     * TEXT comes only from quotes, so it never joins the words around it and never counts as a
     * keyword; it still does arithmetic when it parses as a number, so '5' + 2 gives 7.
     */
    private enum Kind { NUMBER, TEXT, WORD, OP, OPEN, CLOSE }

    private record Token(Kind kind, String text) {
    }

    /** The value of the expression: a Double, a Boolean or a String; empty when it is malformed. */
    public static Optional<Object> evaluate(String expression) {
        if (expression == null || expression.isBlank()) {
            return Optional.empty();
        }
        List<Token> tokens = tokens(expression);
        if (tokens == null) {
            return Optional.empty();
        }
        Parser parser = new Parser(tokens);
        Object value = parser.or();
        // Leftover tokens make the expression malformed: in 1 ) the parse stops before the ), so
        // the result is empty.
        return value == null || parser.at < tokens.size() ? Optional.empty() : Optional.of(value);
    }

    /** The expression's value as a finite number; empty when it is malformed or not a number. */
    public static Optional<Double> number(String expression) {
        Optional<Object> value = evaluate(expression);
        if (value.isEmpty()) {
            return Optional.empty();
        }
        Double number = asNumber(value.get());
        // Division by zero yields an infinite Double, which is rejected here. A Boolean result is
        // not a number either, so 1 < 2 gives empty.
        return number == null || !Double.isFinite(number) ? Optional.empty() : Optional.of(number);
    }

    /** The expression read as a condition; empty when it is malformed. */
    public static Optional<Boolean> truth(String expression) {
        return evaluate(expression).map(TagConditions::truthOf);
    }

    /** A value as the text a tag yields: whole numbers without a fraction, booleans as true/false. */
    public static String format(Object value) {
        if (value instanceof Double number) {
            return TagMath.formatNumber(number);
        }
        // Strings and Booleans go through String.valueOf, so true prints as true.
        return String.valueOf(value);
    }

    /**
     * Whether a value holds: a boolean as it is, a number when it is not 0, text unless it is
     * blank, {@code false}, {@code null} or {@code 0}.
     */
    static boolean truthOf(Object value) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof Double number) {
            return number != 0;
        }
        // Text is stripped first, so a value of only spaces counts as blank and does not hold.
        String text = String.valueOf(value).strip();
        return !text.isEmpty() && !text.equalsIgnoreCase("false") && !text.equalsIgnoreCase("null")
                && !text.equals("0");
    }

    /**
     * Booleans and any other type give null, so arithmetic on true is malformed.
     */
    private static Double asNumber(Object value) {
        if (value instanceof Double number) {
            return number;
        }
        if (value instanceof String text) {
            try {
                return Double.parseDouble(text.strip());
            } catch (NumberFormatException notNumber) {
                return null;
            }
        }
        return null;
    }

    /** The tokens of the text, or null when a quote never closes. */
    private static List<Token> tokens(String text) {
        List<Token> tokens = new ArrayList<>();
        int index = 0;
        while (index < text.length()) {
            char letter = text.charAt(index);
            if (Character.isWhitespace(letter)) {
                index++;
            } else if (letter == '"' || letter == '\'') {
                // There is no escaping: the quote ends at the next copy of the same quote
                // character, so text in single quotes may hold double quotes and the reverse.
                int close = text.indexOf(letter, index + 1);
                if (close < 0) {
                    return null;
                }
                tokens.add(new Token(Kind.TEXT, text.substring(index + 1, close)));
                index = close + 1;
            } else if (letter == '(') {
                tokens.add(new Token(Kind.OPEN, "("));
                index++;
            } else if (letter == ')') {
                tokens.add(new Token(Kind.CLOSE, ")"));
                index++;
            } else if (isOperator(letter)) {
                // Two-character operators are tried before one-character ones, so != is one token
                // while ! followed by a space stays a not. A pair such as => is not in the list
                // and splits into = and >.
                String pair = index + 1 < text.length() ? text.substring(index, index + 2) : "";
                if (pair.equals("==") || pair.equals("!=") || pair.equals(">=") || pair.equals("<=")
                        || pair.equals("&&") || pair.equals("||")) {
                    tokens.add(new Token(Kind.OP, pair));
                    index += 2;
                } else {
                    tokens.add(new Token(Kind.OP, String.valueOf(letter)));
                    index++;
                }
            } else {
                // A word runs until whitespace, a parenthesis, a quote or an operator, unless that
                // operator is a dash innerDash accepts. For example, random-pick and x-5 each read
                // as one word, while 5-3 stops at the dash.
                int end = index;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end))
                        && (!isOperator(text.charAt(end)) || innerDash(text, index, end))
                        && "()\"'".indexOf(text.charAt(end)) < 0) {
                    end++;
                }
                String word = text.substring(index, end);
                // Double.parseDouble accepts NaN and Infinity, so words made only of letters stay
                // WORDs and never become numbers.
                tokens.add(new Token(asNumber(word) != null && !word.chars().allMatch(Character::isLetter)
                        ? Kind.NUMBER : Kind.WORD, word));
                index = end;
            }
        }
        return tokens;
    }

    /**
     * A '-' inside a word that is no number and holds a letter, with a letter or digit after it,
     * belongs to the word, so ids such as {@code random-pick} or a uuid read as text; {@code 5-3}
     * still subtracts.
     */
    private static boolean innerDash(String text, int start, int at) {
        String before = text.substring(start, at);
        // Only '-' can join a word; every other operator always ends it, so a+b is three tokens.
        return text.charAt(at) == '-' && at + 1 < text.length() && Character.isLetterOrDigit(text.charAt(at + 1))
                && before.chars().anyMatch(Character::isLetter) && asNumber(before) == null;
    }

    private static boolean isOperator(char letter) {
        return "+-*/%^=!<>&|".indexOf(letter) >= 0;
    }

    /** A recursive-descent reader over the tokens; each rule yields null when malformed. */
    private static final class Parser {
        private final List<Token> tokens;
        /**
         * The index of the next unread token; each rule moves it past what it consumed, and a
         * failed accept leaves it unchanged.
         */
        private int at;

        Parser(List<Token> tokens) {
            this.tokens = tokens;
        }

        /**
         * OP tokens match exactly and WORD tokens ignoring case, so OR and Not work as keywords;
         * quoted TEXT never matches, so 'and' stays text.
         */
        private boolean accept(String... ops) {
            if (at >= tokens.size()) {
                return false;
            }
            Token token = tokens.get(at);
            for (String op : ops) {
                boolean word = token.kind() == Kind.WORD && token.text().equalsIgnoreCase(op);
                if ((token.kind() == Kind.OP && token.text().equals(op)) || word) {
                    at++;
                    return true;
                }
            }
            return false;
        }

        Object or() {
            Object left = and();
            // The result is a Boolean, not either operand: 5 or 0 gives true.
            while (left != null && accept("||", "or")) {
                Object right = and();
                left = right == null ? null : truthOf(left) || truthOf(right);
            }
            return left;
        }

        private Object and() {
            Object left = not();
            while (left != null && accept("&&", "and")) {
                Object right = not();
                left = right == null ? null : truthOf(left) && truthOf(right);
            }
            return left;
        }

        private Object not() {
            // Right-recursive, so not not x reads as the truth of x.
            if (accept("!", "not")) {
                Object value = not();
                return value == null ? null : !truthOf(value);
            }
            return compare();
        }

        private Object compare() {
            Object left = add();
            // Only one comparison is read. In 1 < 2 < 3 the second < is left over after true, so
            // evaluate returns empty.
            if (left == null || at >= tokens.size()) {
                return left;
            }
            for (String op : List.of("==", "!=", ">=", "<=", "=", ">", "<")) {
                if (accept(op)) {
                    Object right = add();
                    return right == null ? null : compare(left, op, right);
                }
            }
            return left;
        }

        private static Boolean compare(Object left, String op, Object right) {
            Double a = asNumber(left);
            Double b = asNumber(right);
            int order;
            // Two numbers compare numerically, so 10 > 9 holds. A pair where either side is not a
            // number compares as formatted text ignoring case, so TRUE == true holds and 10 > abc
            // is decided by letter order.
            if (a != null && b != null) {
                order = Double.compare(a, b);
            } else {
                order = format(left).compareToIgnoreCase(format(right));
            }
            return switch (op) {
                case "==", "=" -> order == 0;
                case "!=" -> order != 0;
                case ">" -> order > 0;
                case "<" -> order < 0;
                case ">=" -> order >= 0;
                // Only "<=" reaches the default, because compare() passes only the seven listed
                // operators.
                default -> order <= 0;
            };
        }

        private Object add() {
            Object left = multiply();
            while (left != null) {
                boolean plus = accept("+");
                if (!plus && !accept("-")) {
                    break;
                }
                Object right = multiply();
                if (right == null) {
                    return null;
                }
                Double a = asNumber(left);
                Double b = asNumber(right);
                if (a != null && b != null) {
                    left = plus ? a + b : a - b;
                } else if (plus) {
                    // Text joins with +.
                    left = format(left) + format(right);
                } else {
                    return null;
                }
            }
            return left;
        }

        private Object multiply() {
            Object left = unary();
            while (left != null) {
                // Division by zero gives Infinity here, and % by zero gives NaN; only number()
                // rejects such values.
                String op = at < tokens.size() && tokens.get(at).kind() == Kind.OP ? tokens.get(at).text() : "";
                if (!op.equals("*") && !op.equals("/") && !op.equals("%")) {
                    break;
                }
                at++;
                Object right = unary();
                Double a = asNumber(left);
                Double b = right == null ? null : asNumber(right);
                if (a == null || b == null) {
                    return null;
                }
                left = switch (op) {
                    case "*" -> a * b;
                    case "/" -> a / b;
                    default -> a % b;
                };
            }
            return left;
        }

        private Object unary() {
            // Unary minus binds looser than power: -2 ^ 2 reads as -(2 ^ 2) and gives -4.
            if (accept("-")) {
                Object value = unary();
                Double number = value == null ? null : asNumber(value);
                return number == null ? null : -number;
            }
            return power();
        }

        private Object power() {
            Object base = atom();
            if (base != null && accept("^")) {
                // The exponent is read through unary(), so powers group to the right and may be
                // negative: 2 ^ 3 ^ 2 is 2 ^ 9, giving 512, and 2 ^ -1 gives 0.5.
                Object exponent = unary();
                Double a = asNumber(base);
                Double b = exponent == null ? null : asNumber(exponent);
                return a == null || b == null ? null : Math.pow(a, b);
            }
            return base;
        }

        private Object atom() {
            if (at >= tokens.size()) {
                return null;
            }
            Token token = tokens.get(at);
            switch (token.kind()) {
                case OPEN -> {
                    at++;
                    Object inner = or();
                    // The inner expression must be followed by its ), so (1 + 2 is malformed.
                    if (inner == null || at >= tokens.size() || tokens.get(at).kind() != Kind.CLOSE) {
                        return null;
                    }
                    at++;
                    return inner;
                }
                case TEXT -> {
                    at++;
                    return token.text();
                }
                case NUMBER, WORD -> {
                    // A keyword where a value is expected is malformed, as in and 1.
                    if (token.kind() == Kind.WORD && isKeyword(token.text())) {
                        return null;
                    }
                    at++;
                    List<String> words = new ArrayList<>(List.of(token.text()));
                    // Neighbouring words and numbers join with single spaces until a keyword,
                    // operator or quote. Good   luck reads as Good luck, and level 5 reads as the
                    // text level 5.
                    while (at < tokens.size() && (tokens.get(at).kind() == Kind.WORD
                            || tokens.get(at).kind() == Kind.NUMBER) && !isKeyword(tokens.get(at).text())) {
                        words.add(tokens.get(at).text());
                        at++;
                    }
                    // Only a lone number token becomes a Double; 1 2 is the text 1 2, which does
                    // no arithmetic.
                    if (words.size() == 1 && token.kind() == Kind.NUMBER) {
                        return asNumber(token.text());
                    }
                    String text = String.join(" ", words);
                    // Bare true or false in any case become Booleans, while quoted 'true' stays a
                    // String.
                    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                        return Boolean.parseBoolean(text.toLowerCase(Locale.ROOT));
                    }
                    return text;
                }
                default -> {
                    return null;
                }
            }
        }

        /**
         * These three words stop word-joining, so a and b is a conjunction, not the text a and b.
         */
        private static boolean isKeyword(String word) {
            return word.equalsIgnoreCase("and") || word.equalsIgnoreCase("or") || word.equalsIgnoreCase("not");
        }
    }
}
