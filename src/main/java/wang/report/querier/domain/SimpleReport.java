/*
 * Report definition holding its id, the permission needed to open it, the base query, and its
 * columns and filter conditions.
 */
package wang.report.querier.domain;

import java.util.ArrayList;
import java.util.List;

public class SimpleReport {

	private String reportId;

	private String reportPermit;

	/**
	 * Base query; ReportQuerier wraps it as a subquery, so it must be a complete select.
	 */
	private String sql;

	/**
	 * Mutable list, and ReportLoader removes denied columns from it in place.
	 */
	private List<SimpleColumn> columns = new ArrayList<>();

	private List<SimpleCondition> conditions = new ArrayList<>();

	public String getReportId() {
		return reportId;
	}

	public String getReportPermit() {
		return reportPermit;
	}

	public String getSql() {
		return sql;
	}

	public List<SimpleColumn> getColumns() {
		return columns;
	}

	public List<SimpleCondition> getConditions() {
		return conditions;
	}
}
