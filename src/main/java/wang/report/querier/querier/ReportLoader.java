/*
 * Prepares a report for display. It checks the report permission, strips the columns the user may
 * not see, and fetches dictionary options for conditions that name a dictionary.
 */
package wang.report.querier.querier;

import wang.report.querier.domain.Result;
import wang.report.querier.domain.ResultCodes;
import wang.report.querier.domain.SimpleCondition;
import wang.report.querier.domain.SimpleReport;
import wang.report.querier.domain.SimpleReportRuntime;
import wang.report.querier.util.Common;

public class ReportLoader extends AbstractQuerier {

	/** 去掉没有权限的列，并为带字典的条件准备选项 */
	public Result<SimpleReportRuntime, ?> loadReport(SimpleReport report) {
		Result<SimpleReportRuntime, Object> result = new Result<>();
		// A denied report returns 403 with the report id in the reason, and its columns and
		// dictionaries are left untouched.
		if (!permitted(report.getReportPermit())) {
			return result.setCode(ResultCodes.NOT_AUTHORIED).setReason("没有权限打开此报表" + report.getReportId());
		}
		// Removes from the report's own list, so the definition passed in is changed in place.
		report.getColumns().removeIf(c -> !permitted(c.getPermit()));
		SimpleReportRuntime runtime = new SimpleReportRuntime(report);
		for (SimpleCondition condition : report.getConditions()) {
			if (Common.notEmpty(condition.getDict())) {
				// One dictMap call per condition that has a dictionary; a later condition with the
				// same name replaces the earlier entry.
				runtime.getOptions().put(condition.getName(), dataBrige.dictMap(condition.getDict()));
			}
		}
		return result.setData(runtime);
	}
}
