package com.syvolor.jmhvalidator.adapters.cli;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.List;

/**
 * Renders the validation report's plain-text mode into the
 * {@code <file>[ <behaviorId>/<list>:<line>[:<char>]] <severity> <code>: <msg>}
 * form with a trailing summary ({@code N files: A clean, B with diagnostics
 * (errors: E, warnings: W)}). The line/char are one-based, as in the JSON
 * {@code line}/{@code char} fields.
 */
final class ReportText {

	private ReportText() {}

	/** Renders per-file reports in input order, with no premium lines. */
	static String renderText(List<ReportJson.FileReport> reports) {
		return renderText(reports, List.of());
	}

	/**
	 * Renders per-file reports with one line per diagnostic, followed for each
	 * flagged file by a {@code <file> (premium)} line, and ends with a summary.
	 *
	 * @param reports  per-file reports in input order
	 * @param premiums per-file flags aligned to {@code reports}; may be empty
	 */
	static String renderText(List<ReportJson.FileReport> reports, List<Boolean> premiums) {
		StringBuilder out = new StringBuilder();
		int errors = 0;
		int warnings = 0;
		int dirty = 0;
		for (int index = 0; index < reports.size(); index++) {
			ReportJson.FileReport report = reports.get(index);
			// A file counts as dirty once, however many diagnostics it has; clean is the total
			// minus dirty.
			if (!report.diagnostics().isEmpty()) {
				dirty++;
			}
			for (Diagnostic found : report.diagnostics()) {
				if (found.severity() == Severity.ERROR) {
					errors++;
				} else {
					warnings++;
				}
				out.append(textLine(report.file(), found)).append("\n");
			}
			// Premium flags shorter than the report list are allowed; files past the end are
			// treated as unflagged.
			if (index < premiums.size() && premiums.get(index)) {
				out.append(report.file()).append(" (premium)\n");
			}
		}
		// %n ends the summary with the platform line separator, unlike the "\n" used on diagnostic
		// lines.
		out.append("%d files: %d clean, %d with diagnostics (errors: %d, warnings: %d)%n"
				.formatted(reports.size(), reports.size() - dirty, dirty, errors, warnings));
		return out.toString();
	}

	/** One diagnostic line; the provenance segment is omitted when absent. */
	static String textLine(String file, Diagnostic found) {
		String where = file;
		// With a behavior id the segment is behaviorId/list:line[:char]; with only a list name
		// just the list is shown; with neither the file stands alone.
		if (!found.provenance().behaviorId().isBlank()) {
			where += " " + found.provenance().behaviorId() + "/" + found.provenance().listName()
					+ ":" + (found.provenance().lineIndex() + 1);
			if (found.charOneBased() > 0) {
				where += ":" + found.charOneBased();
			}
		} else if (!found.provenance().listName().isBlank()) {
			where += " " + found.provenance().listName();
		}
		return where + " " + found.severity().name().toLowerCase() + " " + found.code().name()
				+ ": " + found.message();
	}
}
