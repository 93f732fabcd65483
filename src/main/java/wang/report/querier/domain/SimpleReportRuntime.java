/*
 * Pairs a loaded report with the dictionary options for its conditions; ReportLoader fills it.
 */
package wang.report.querier.domain;

import java.util.HashMap;
import java.util.Map;

/** 加载后的报表，options 为条件名到其数据字典 */
public class SimpleReportRuntime {

	private final SimpleReport report;

	/**
	 * Keyed by condition name, and only conditions that have a dictionary code get an entry.
	 */
	private final Map<String, Map<String, String>> options = new HashMap<>();

	public SimpleReportRuntime(SimpleReport report) {
		this.report = report;
	}

	public SimpleReport getReport() {
		return report;
	}

	public Map<String, Map<String, String>> getOptions() {
		return options;
	}
}
