/*
 * Read-only filter definition with the parameter name, an SQL fragment, an optional type to
 * convert the value to, and a dictionary code.
 */
package wang.report.querier.domain;

public class SimpleCondition {

	private String name;

	private String title;

	private Class<?> type;

	/**
	 * Wrapped in parentheses and ANDed in only when the parameter has a value; exactly one value
	 * is bound per condition, so the fragment should hold one placeholder.
	 */
	private String sql;

	private String dict;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public Class<?> getType() {
		return type;
	}

	public String getSql() {
		return sql;
	}

	public String getDict() {
		return dict;
	}
}
