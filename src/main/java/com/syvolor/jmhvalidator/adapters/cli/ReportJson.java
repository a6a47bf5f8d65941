/*
 * Builds the report JSON by hand in one StringBuilder, with report writing the version fields,
 * then the registry, files and summary blocks in that order, each helper appending its own
 * indented lines. Indentation is two spaces per depth, and the comma flag passed to appendField
 * must match each field's position, because only the last member of an object may omit it. Quoted
 * values go through escape, while numbers and the null literal are written bare.
 */
package com.syvolor.jmhvalidator.adapters.cli;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.List;

/**
 * Renders the versioned validation report as JSON. Each diagnostic's provenance
 * is mapped onto its fields here: behavior and list ids plus a one-based line.
 */
public final class ReportJson {

	/** Report-format version. */
	public static final int REPORT_VERSION = 1;

	/** One validated file and its (possibly empty) diagnostics, in input order. */
	public record FileReport(String file, List<Diagnostic> diagnostics) {}

	private ReportJson() {}

	/** Renders the full report, ending with a single newline. */
	public static String report(String validatorVersion, String engine, String engineVersion,
			List<FileReport> files) {
		StringBuilder out = new StringBuilder();
		out.append("{\n");
		// The report version is a JSON number, so it is written unquoted.
		appendField(out, 1, "reportVersion", String.valueOf(REPORT_VERSION), false, true);
		appendField(out, 1, "validatorVersion", validatorVersion, true, true);
		appendRegistry(out, engine, engineVersion);
		appendFiles(out, files);
		// Summary must stay last: it closes with "}\n" and no comma, while the registry and files
		// blocks end with ",\n".
		appendSummary(out, files);
		out.append("}\n");
		return out.toString();
	}

	private static void appendRegistry(StringBuilder out, String engine, String engineVersion) {
		indent(out, 1);
		out.append("\"registry\": {\n");
		appendField(out, 2, "engine", engine, true, true);
		appendField(out, 2, "engineVersion", engineVersion, true, false);
		indent(out, 1);
		out.append("},\n");
	}

	private static void appendFiles(StringBuilder out, List<FileReport> files) {
		indent(out, 1);
		out.append("\"files\": [\n");
		for (int index = 0; index < files.size(); index++) {
			appendFile(out, files.get(index));
			// A comma follows every file but the last, so three files get separators after index 0
			// and 1 only.
			out.append(index + 1 < files.size() ? ",\n" : "\n");
		}
		indent(out, 1);
		out.append("],\n");
	}

	private static void appendFile(StringBuilder out, FileReport file) {
		indent(out, 2);
		out.append("{\n");
		appendField(out, 3, "file", file.file(), true, true);
		indent(out, 3);
		out.append("\"diagnostics\": [");
		List<Diagnostic> found = file.diagnostics();
		// An empty list is closed on the same line as "[]" rather than opening a block with a
		// separate closing line.
		if (found.isEmpty()) {
			out.append("]\n");
		} else {
			out.append("\n");
			appendDiagnostics(out, found);
			indent(out, 3);
			out.append("]\n");
		}
		indent(out, 2);
		// No newline here; appendFiles adds the comma or newline after the object.
		out.append("}");
	}

	private static void appendDiagnostics(StringBuilder out, List<Diagnostic> found) {
		for (int index = 0; index < found.size(); index++) {
			appendDiagnostic(out, found.get(index));
			out.append(index + 1 < found.size() ? ",\n" : "\n");
		}
	}

	private static void appendDiagnostic(StringBuilder out, Diagnostic found) {
		indent(out, 4);
		out.append("{\n");
		appendField(out, 5, "behavior", found.provenance().behaviorId(), true, true);
		appendField(out, 5, "list", found.provenance().listName(), true, true);
		// Line and char are numbers, or the null literal, so they are not quoted.
		appendField(out, 5, "line", lineOf(found), false, true);
		appendField(out, 5, "char", charOf(found), false, true);
		// Severity is lowercased, while the code keeps its enum name as is.
		appendField(out, 5, "severity", found.severity().name().toLowerCase(), true, true);
		appendField(out, 5, "code", found.code().name(), true, true);
		appendField(out, 5, "message", found.message(), true, false);
		indent(out, 4);
		out.append("}");
	}

	/** One-based line of the entry the finding anchors to. */
	private static String lineOf(Diagnostic found) {
		return String.valueOf(found.provenance().lineIndex() + 1);
	}

	/** One-based character column, or null when there is none. */
	private static String charOf(Diagnostic found) {
		// A zero or negative column becomes the bare literal null, since appendField copies
		// unquoted values unchanged.
		return found.charOneBased() > 0 ? String.valueOf(found.charOneBased()) : "null";
	}

	private static void appendSummary(StringBuilder out, List<FileReport> files) {
		int errors = 0;
		int warnings = 0;
		for (FileReport file : files) {
			for (Diagnostic found : file.diagnostics()) {
				// Every severity other than ERROR is counted as a warning.
				if (found.severity() == Severity.ERROR) {
					errors++;
				} else {
					warnings++;
				}
			}
		}
		indent(out, 1);
		out.append("\"summary\": {\n");
		appendField(out, 2, "files", String.valueOf(files.size()), false, true);
		appendField(out, 2, "errors", String.valueOf(errors), false, true);
		appendField(out, 2, "warnings", String.valueOf(warnings), false, false);
		indent(out, 1);
		out.append("}\n");
	}

	private static void appendField(StringBuilder out, int depth, String name, String value,
			boolean quoted, boolean comma) {
		indent(out, depth);
		out.append("\"").append(name).append("\": ");
		if (quoted) {
			out.append("\"").append(escape(value)).append("\"");
		} else {
			out.append(value);
		}
		out.append(comma ? ",\n" : "\n");
	}

	private static void indent(StringBuilder out, int depth) {
		// Depth 3 gives six spaces.
		out.append("  ".repeat(depth));
	}

	/**
	 * Escapes a string for a JSON string literal, handling quotes, backslashes and
	 * every control character below U+0020.
	 */
	static String escape(String raw) {
		StringBuilder escaped = new StringBuilder();
		// Works on UTF-16 chars; anything at or above U+0020, including surrogate halves, is
		// copied unchanged.
		for (int index = 0; index < raw.length(); index++) {
			escapeChar(raw.charAt(index), escaped);
		}
		return escaped.toString();
	}

	private static void escapeChar(char letter, StringBuilder escaped) {
		switch (letter) {
			case '"' -> escaped.append("\\\"");
			case '\\' -> escaped.append("\\\\");
			case '\n' -> escaped.append("\\n");
			case '\r' -> escaped.append("\\r");
			case '\t' -> escaped.append("\\t");
			default -> {
				if (letter < 0x20) {
					escaped.append("\\u%04x".formatted((int) letter));
				} else {
					escaped.append(letter);
				}
			}
		}
	}
}
