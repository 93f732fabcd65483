/*
 * Serves report definitions stored as JSON files under saveDir. load builds report metadata
 * through ReportLoader, query returns one page of rows through ReportQuerier, and exportExcel runs
 * the same query without paging and passes the rows to writeListToExcel. Each request reads the
 * definition afresh through readReportDefine, and queries check the report's permission with the
 * injected SecurityBrige first. The class is abstract, so a concrete subclass must be the bean,
 * and the default writeListToExcel throws, so export works only when a subclass overrides it.
 */
package wang.report.starter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import wang.report.querier.brige.DataBrige;
import wang.report.querier.brige.SecurityBrige;
import wang.report.querier.domain.Result;
import wang.report.querier.domain.ResultCodes;
import wang.report.querier.domain.SimpleColumn;
import wang.report.querier.domain.SimpleReport;
import wang.report.querier.domain.SimpleReportRuntime;
import wang.report.querier.format.FormaterProvider;
import wang.report.querier.querier.ReportLoader;
import wang.report.querier.querier.ReportQuerier;
import wang.report.querier.util.Common;

@RestController
public abstract class DefaultReportController {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultReportController.class);

	@Autowired
	private SecurityBrige securityBrige;

	@Autowired
	private DataBrige dataBrige;

	@Autowired
	private FormaterProvider formaterProvider;

	@Autowired
	private DataSource dataSource;

	/**
	 * Directory holding the report JSON files; it is "reports" when the report.dir property is
	 * unset, and injection replaces the empty initializer.
	 */
	@Value("${report.dir:reports}")
	private String saveDir = "";

	/**
	 * 根据ID加载报表
	 * 
	 * @param reportId
	 */
	@GetMapping("{reportId}")
	public Result<SimpleReportRuntime, ?> load(@PathVariable("reportId") String reportId) {
		Result<SimpleReportRuntime, ?> result = new Result<>();
		SimpleReport report = readReportDefine(reportId);
		if(report == null) {
			return result.setCode(ResultCodes.RESOURCE_NOT_FOUND).setReason("报表" + reportId + "不存在");
		}
		// The loader is closed by try-with-resources after loadReport; any exception from setup,
		// loading or closing becomes an INTENAL_ERROR result, with the cause only logged.
		try (ReportLoader loader = new ReportLoader()) {
			loader.setSecurityBrige(securityBrige);
			loader.setDataBrige(dataBrige);
			loader.setDataSource(dataSource);
			return loader.loadReport(report);
		} catch (Exception e) {
			log.error("加载报表时发生内部错误", e);
			return result.setCode(ResultCodes.INTENAL_ERROR).setReason("加载报表时发生内部错误");
		} 
	}

	/**
	 * 查询数据
	 * 
	 * @param map
	 * @param reportId
	 */
	@RequestMapping(path = "/query/{reportId}", method = RequestMethod.POST)
	public Result<List<Map<String, Object>>, Object> query(@RequestBody Map<String, Object> map, @PathVariable("reportId") String reportId) {
		SimpleReport report = readReportDefine(reportId);
		if(report == null) {
			return new Result<List<Map<String, Object>>, Object>().setCode(ResultCodes.RESOURCE_NOT_FOUND).setReason("报表" + reportId + "不存在");
		}
		// Paged mode, so page and rows are read from the request body.
		return query(map, report, false);
	}

	/**
	 * 查询数据并导出为EXCEL
	 * 
	 * @param map
	 * @param reportId
	 * @param response
	 */
	@RequestMapping("/excel/{reportId}")
	public void exportExcel(@RequestBody Map<String, Object> map, @PathVariable("reportId") String reportId,
			HttpServletResponse response) throws IOException {
		SimpleReport report = readReportDefine(reportId);
		if(report == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "报表" + reportId + "不存在");
			return;
		}
		// Export mode ignores any paging keys and fetches all rows as one page.
		Result<List<Map<String, Object>>, Object> result = query(map, report, true);
		if (result.success()) {
			// Precedence groups this as (permit set and not granted) or hidden, so hidden columns
			// are dropped even when permitted; the report was read fresh for this request, so
			// removing columns does not affect later requests.
			report.getColumns().removeIf(c -> Common.notEmpty(c.getPermit()) && !securityBrige.isPermitted(c.getPermit()) || c.getHidden());
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition", "attachment;filename=" + reportId + ".xlsx");
			// Closing the stream ends the response body; any exception from writeListToExcel,
			// including the default one, propagates out of this handler.
			try (OutputStream out = response.getOutputStream()) {
				writeListToExcel(out, report.getColumns(), result.getData());
			}
		} else {
			// Every failed query, whether missing permission or an SQL error, becomes HTTP 500
			// carrying the result's reason.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, result.getReason());
		}
	}

	/**
	 * 查询逻辑
	 * 
	 * @param map
	 * @param report
	 * @param exportModel 导出时不分页
	 */
	private Result<List<Map<String, Object>>, Object> query(Map<String, Object> map, SimpleReport report, boolean exportModel) {
		if(report == null) {
			return new Result<List<Map<String, Object>>, Object>().setCode(ResultCodes.RESOURCE_NOT_FOUND).setReason("报表不存在");
		}
		// An empty reportPermit leaves the report open to every caller.
		if(!Common.isEmpty(report.getReportPermit()) && !securityBrige.isPermitted(report.getReportPermit())) {
			return new Result<List<Map<String, Object>>, Object>().setCode(ResultCodes.NOT_AUTHORIED).setReason("没有权限打开此报表" + report.getReportId());
		}
		Integer curPage = 1;
		// Page 1 with Integer.MAX_VALUE rows lets a single page hold every row for export.
		Integer rowsPerPage = Integer.MAX_VALUE;
		if(!exportModel) {
			// For example, {"page":"3","rows":"50"} gives page 3 of 50 rows, while missing keys
			// give page 1 of 20 rows.
			curPage = saftyGet(map.get("page"), 1);
			rowsPerPage = saftyGet(map.get("rows"), 20);
		}
		try (ReportQuerier querier = new ReportQuerier()) {
			querier.setDataSource(dataSource);
			querier.setDataBrige(dataBrige);
			querier.setFormaterProvider(formaterProvider);
			querier.setSecurityBrige(securityBrige);
			// Only SQLException is caught here; runtime exceptions from the querier propagate to
			// the caller.
			return querier.set(report, map, rowsPerPage, curPage).query();
		} catch (SQLException e) {
			log.error("查询发生异常", e);
			return new Result<List<Map<String, Object>>, Object>().setCode(ResultCodes.INTENAL_ERROR).setReason("报表查询出错了");
		}
	}

	/**
	 * Resolves reportId against saveDir and deserializes the file into SimpleReport, ignoring
	 * unknown JSON properties. Both paths are canonicalized, so ".." segments are resolved before
	 * the containment check. An id that resolves to the directory itself or to a path outside it
	 * yields null, as does any read or parse failure.
	 */
	protected SimpleReport readReportDefine(String reportId) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			File base = new File(saveDir, "").getCanonicalFile();
			File file = new File(saveDir, reportId).getCanonicalFile();
			if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
				log.error("没有找到指定的报表：" + reportId + "位于" + saveDir);
				return null;
			}
			return mapper.readValue(file, SimpleReport.class);
		} catch (IOException e) {
			log.error("没有找到指定的报表：" + reportId + "位于" + saveDir);
			return null;
		}
	}
	
	/**
	 * Export hook for subclasses; this default throws, so /excel requests fail unless it is
	 * overridden.
	 */
	protected void writeListToExcel(OutputStream out, List<SimpleColumn> columns, List<Map<String, Object>> data) {
		throw new RuntimeException("默认未提供导出EXCEL的实现");
	}


	/**
	 * Turns a paging value into an Integer of at least min. Null or an empty string gives min, and
	 * text that fails to parse gives 0 and so min. For example, "abc" with min 1 gives 1, "5" with
	 * min 20 gives 20, and a Double 2.0 becomes "2.0", which fails to parse and yields min.
	 */
	private Integer saftyGet(Object input, Integer min) {
		if (input == null || (input instanceof String && Common.isEmpty((String) input))) {
			return min;
		} else {
			Integer i = null;
			if (input instanceof Integer) {
				i = (Integer) input;
			} else {
				try {
					i = Integer.valueOf(input.toString());
				} catch (Exception e) {
					i = 0;
				}
			}
			return Math.max(i, min);
		}
	}

	public String getSaveDir() {
		return saveDir;
	}

	/**
	 * Takes effect on the next readReportDefine call, since the directory is read on every
	 * request.
	 */
	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}
}
