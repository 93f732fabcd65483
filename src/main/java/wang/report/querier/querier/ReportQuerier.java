/*
 * Builds one SQL around the report query from the given conditions and the user's range, counts
 * all matching rows, then fetches one page. Each row becomes a map of display values in column
 * order. set must be called before query. The same values list feeds both statements, with limit
 * and offset appended after the count has run.
 */
package wang.report.querier.querier;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wang.report.querier.domain.Result;
import wang.report.querier.domain.SimpleColumn;
import wang.report.querier.domain.SimpleCondition;
import wang.report.querier.domain.SimpleReport;
import wang.report.querier.format.FormaterProvider;
import wang.report.querier.util.Common;

/** 按条件与数据范围查询一页数据，extra 为总行数 */
public class ReportQuerier extends AbstractQuerier {

	private FormaterProvider formaterProvider;

	private SimpleReport report;

	private Map<String, Object> params;

	private int rowsPerPage;

	private int curPage;

	/**
	 * Dictionaries cached by code, filled on first use in show and kept for the querier's
	 * lifetime.
	 */
	private final Map<String, Map<String, String>> dicts = new HashMap<>();

	public void setFormaterProvider(FormaterProvider formaterProvider) {
		this.formaterProvider = formaterProvider;
	}

	public ReportQuerier set(SimpleReport report, Map<String, Object> params, int rowsPerPage, int curPage) {
		this.report = report;
		this.params = params;
		this.rowsPerPage = rowsPerPage;
		this.curPage = curPage;
		return this;
	}

	public Result<List<Map<String, Object>>, Object> query() throws SQLException {
		// Wrapping the query in a subquery aliased t lets conditions use the report's result
		// columns, and where 1=1 lets every later fragment start with and.
		StringBuilder sql = new StringBuilder("select * from (").append(report.getSql()).append(") t where 1=1");
		List<Object> values = new ArrayList<>();
		for (SimpleCondition condition : report.getConditions()) {
			Object value = params.get(condition.getName());
			// Null and empty-string parameters skip their condition, so a body with customer set
			// to an empty string adds no filter.
			if (value == null || "".equals(value)) {
				continue;
			}
			sql.append(" and (").append(condition.getSql()).append(")");
			// Values are added in the same order as the fragments so placeholder positions match;
			// with no type, the raw value is bound.
			values.add(condition.getType() == null ? value : dataBrige.convert(value, condition.getType()));
		}
		// The range fragment binds no value, so any placeholder in it would go unbound.
		String range = securityBrige.wrapRangeSql(report);
		if (Common.notEmpty(range)) {
			sql.append(" and (").append(range).append(")");
		}
		Result<List<Map<String, Object>>, Object> result = new Result<>();
		// The count runs over the whole filtered query before paging, and its value becomes extra.
		try (PreparedStatement ps = prepare("select count(*) from (" + sql + ") c", values); ResultSet rs = ps.executeQuery()) {
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			result.setExtra(rs.getLong(1));
		}
		// Limit and offset go last because the paged SQL ends with limit ? offset ?; page 2 with 5
		// rows per page gives limit 5 offset 5.
		values.add(rowsPerPage);
		// The long cast keeps the product out of int overflow; page 1 gives offset 0, and a page
		// below 1 gives a negative offset.
		values.add((long) (curPage - 1) * rowsPerPage);
		// Works on a copy so the report's own column list is left unchanged.
		List<SimpleColumn> columns = new ArrayList<>(report.getColumns());
		columns.removeIf(c -> !permitted(c.getPermit()));
		List<Map<String, Object>> rows = new ArrayList<>();
		try (PreparedStatement ps = prepare(sql + " limit ? offset ?", values); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (SimpleColumn column : columns) {
					// Each row holds only permitted columns, in definition order, and values are
					// read by column name.
					row.put(column.getName(), show(column, rs.getObject(column.getName())));
				}
				rows.add(row);
			}
		}
		return result.setData(rows);
	}

	/**
	 * Binds values to placeholders 1..n in list order; the caller's try block closes the
	 * statement.
	 */
	private PreparedStatement prepare(String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	/** 有字典且字典含此值时显示字典名称，否则按格式显示 */
	private Object show(SimpleColumn column, Object value) {
		// Each dictionary code reaches dataBrige only once per querier; columns without a code get
		// no dictionary.
		Map<String, String> dict = Common.isEmpty(column.getDict()) ? null : dicts.computeIfAbsent(column.getDict(), dataBrige::dictMap);
		// Dictionary keys are strings, so the value is compared as text: the number 1 matches key
		// "1", and null becomes "null".
		if (dict != null && dict.containsKey(String.valueOf(value))) {
			return dict.get(String.valueOf(value));
		}
		// When no dictionary entry matches and no format is set, the raw value passes through.
		return Common.isEmpty(column.getFormat()) ? value : formaterProvider.format(value, column.getFormat());
	}
}
