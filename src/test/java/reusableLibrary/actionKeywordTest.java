/*
 * Builds a six-step scenario, runs it in one browser through the step executor and checks each
 * returned status, including a soft failure for a missing variable and a hard failure for an
 * unknown keyword. A second test checks that the library's report adds one file when flushed.
 */
package reusableLibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aventstack.extentreports.ExtentReports;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;

// Rules of the test data that actionKeyword resolves, and the generic_library browser and report calls
public class actionKeywordTest {

	@Test
	public void testDataResolvesFromRunTimeDataThenCommonDataAndFormulas() throws Exception {
		testSupport.scenario("RES_1", "@direct",
				new String[] { "navigate", null, null, "N", testSupport.PAGE_URL },
				new String[] { "enter", "id", "name", "N", "VAR:city" },
				new String[] { "enter", "id", "name", "N", "VAR:country" },
				new String[] { "enter", "id", "name", "N", "FORM:caldate(VAR:brdate|0|1|0)" },
				new String[] { "enter", "id", "name", "N", "VAR:nowhere" },
				new String[] { "hover", "id", "name", "Y", "x" });
		// city exists in both run-time and common data, so step 2 proves run-time data wins;
		// country exists only in common data.
		testSupport.runData("RES_1", "city", "Pune");
		testSupport.runData("RES_1", "brdate", "January 31, 2024");
		testSupport.sql("MERGE INTO COMMON_DATA KEY (VARIABLE_NAME) VALUES ('city', 'Common city'), ('country', 'India')");
		// nowhere is removed from common data and never set as run data, so step 5 must fail.
		testSupport.sql("DELETE FROM COMMON_DATA WHERE VARIABLE_NAME = 'nowhere'");

		new configReader().init_prop();
		generic_library gen_lib = new generic_library();
		WebDriver driver = gen_lib.launchBrowser();
		List<String> statuses;
		try {
			statuses = testSupport.executeSteps(driver, "RES_1");
		} finally {
			// The browser is quit even when a step throws.
			gen_lib.quitBrowser(driver);
		}
		// A null session id shows quitBrowser ended the WebDriver session.
		assertNull(((RemoteWebDriver) driver).getSessionId());

		assertEquals("SUCCESS: Entered 'Pune' in name on page", statuses.get(1));
		assertEquals("SUCCESS: Entered 'India' in name on page", statuses.get(2));
		// caldate adds 0 years, 1 month and 0 days to January 31, 2024; February has no 31st, so
		// the result is 2024-02-29.
		assertEquals("SUCCESS: Entered '2024-02-29' in name on page", statuses.get(3));
		// HARD_ASSERT N makes the missing variable a soft failure naming it.
		assertTrue(statuses.get(4).startsWith("SOFTFAIL: ") && statuses.get(4).contains("nowhere"), statuses.get(4));
		// HARD_ASSERT Y turns the unknown keyword into a hard FAIL.
		assertEquals("FAIL: Unknown keyword: hover", statuses.get(5));
	}

	@Test
	public void createNewReportWritesItsReportOnFlush() {
		File folder = new File("logs/Scenario_Wise_Reports");
		// The folder may not exist yet, so the count before starts at zero.
		int before = folder.exists() ? folder.list().length : 0;
		ExtentReports report = new generic_library().create_new_report();
		report.createTest("library report").pass("written");
		report.flush();
		assertEquals(before + 1, folder.list().length);
	}
}
