/*
 * Runs the example application through MockMvc with a spied security bridge, stubbing permission
 * and range answers per test. It checks loading, filtered and paged queries, Excel export, and
 * refusals. Calls that are not stubbed fall through to the real registered bridge.
 */
package wang.report.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import wang.report.example.ExampleApplication;
import wang.report.querier.brige.SecurityBrige;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class DefaultReportControllerTest {

	private static final String QUERY = "/report/query/orders.json";

	private static final String EXCEL = "/report/excel/orders.json";

	@Autowired
	private MockMvc mvc;

	@SpyBean
	private SecurityBrige securityBrige;

	private ResultActions send(String path, String body) throws Exception {
		return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	void loadDropsDeniedColumnsAndFillsOptions() throws Exception {
		// Denying order:amount removes that column, leaving 4, and the options map status code 1
		// to its dictionary label.
		doReturn(false).when(securityBrige).isPermitted("order:amount");
		mvc.perform(get("/report/orders.json"))
				.andExpect(jsonPath("$.data.report.columns.length()").value(4))
				.andExpect(jsonPath("$.data.options.status.1").value("已付款"));
	}

	@Test
	void queryFiltersPagesAndLimitsRange() throws Exception {
		// Status 1 with a minimum amount of 3000 matches 12 rows, and the empty customer adds no
		// filter; status shows its dictionary label, while amount and created show their formats.
		send(QUERY, "{\"status\": \"1\", \"minAmount\": 3000, \"customer\": \"\", \"rows\": 5}")
				.andExpect(jsonPath("$.extra").value(12))
				.andExpect(jsonPath("$.data.length()").value(12))
				.andExpect(jsonPath("$.data[0].status").value("已付款"))
				.andExpect(jsonPath("$.data[0].amount").value("3,001.50"))
				.andExpect(jsonPath("$.data[0].created").value("2026-01-04"));
		// The second page of the unfiltered query holds 5 rows.
		send(QUERY, "{\"page\": 2}").andExpect(jsonPath("$.data.length()").value(5));
		// Restricting the range to customer C1 cuts the total count to 9.
		doReturn("customer = 'C1'").when(securityBrige).wrapRangeSql(any());
		send(QUERY, "{}").andExpect(jsonPath("$.extra").value(9));
		// An unknown column in the range SQL makes the query fail, and the response carries code
		// 500.
		doReturn("no_such_column = 1").when(securityBrige).wrapRangeSql(any());
		send(QUERY, "{}").andExpect(jsonPath("$.code").value(500));
	}

	@Test
	void exportWritesAllRowsWithoutHiddenOrDeniedColumns() throws Exception {
		doReturn(false).when(securityBrige).isPermitted("order:amount");
		byte[] body = send(EXCEL, "{}").andExpect(status().isOk())
				.andReturn().getResponse().getContentAsByteArray();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(body))) {
			Sheet sheet = workbook.getSheetAt(0);
			// 26 rows means the header plus 25 data rows, so the export writes every row rather
			// than one page.
			assertEquals(26, sheet.getPhysicalNumberOfRows());
			// Only 3 cells remain because hidden and denied columns are left out, and status is
			// the second column.
			assertEquals(3, sheet.getRow(0).getPhysicalNumberOfCells());
			assertEquals("状态", sheet.getRow(0).getCell(1).getStringCellValue());
		}
	}

	@Test
	void refusesDeniedReportAndIdOutsideDirectory() throws Exception {
		// Denying order:view refuses both load and query with code 403, while the Excel endpoint
		// answers with HTTP status 500.
		doReturn(false).when(securityBrige).isPermitted("order:view");
		mvc.perform(get("/report/orders.json")).andExpect(jsonPath("$.code").value(403));
		send(QUERY, "{}").andExpect(jsonPath("$.code").value(403));
		send(EXCEL, "{}").andExpect(status().isInternalServerError());
		// An id of .. that points outside the report directory is answered as not found.
		mvc.perform(get("/report/..")).andExpect(jsonPath("$.code").value(404));
	}
}
