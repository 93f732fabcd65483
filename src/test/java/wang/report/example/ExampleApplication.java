/*
 * Example Spring Boot application used by the tests. It registers a status dictionary when the
 * class loads, and it exposes the default report controller under /report with an Excel writer
 * built on Apache POI.
 */
package wang.report.example;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import wang.report.querier.domain.SimpleColumn;
import wang.report.starter.DefaultReportController;
import wang.report.starter.EmptyDataBrige;

/** 示例应用：数据在内存 H2 数据库中，报表定义在 report.dir */
@SpringBootApplication
public class ExampleApplication {

	static {
		// Runs once when the class loads, before SpringApplication.run, so the status dictionary
		// is in place before any request arrives.
		Map<String, String> status = new HashMap<>();
		status.put("0", "未付款");
		status.put("1", "已付款");
		new EmptyDataBrige().dict().put("status", status);
	}

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	/**
	 * The nested controller inherits DefaultReportController's handlers and mounts them under
	 * /report.
	 */
	@RestController
	@RequestMapping("/report")
	public static class ReportController extends DefaultReportController {

		@Override
		protected void writeListToExcel(OutputStream out, List<SimpleColumn> columns, List<Map<String, Object>> data) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				Sheet sheet = workbook.createSheet();
				// Row 0 holds the column titles in column order.
				Row header = sheet.createRow(0);
				for (int i = 0; i < columns.size(); i++) {
					header.createCell(i).setCellValue(columns.get(i).getTitle());
				}
				for (Map<String, Object> values : data) {
					// getLastRowNum()+1 appends after the header and earlier rows, so the n-th
					// data row lands at row n.
					Row row = sheet.createRow(sheet.getLastRowNum() + 1);
					for (int i = 0; i < columns.size(); i++) {
						// String.valueOf turns a missing or null value into the text null rather
						// than an empty cell.
						row.createCell(i).setCellValue(String.valueOf(values.get(columns.get(i).getName())));
					}
				}
				workbook.write(out);
			} catch (IOException e) {
				// The IOException is rethrown unchecked because the overridden method declares no
				// checked exception.
				throw new UncheckedIOException(e);
			}
		}
	}
}
