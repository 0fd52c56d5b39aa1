/*
 * Defines three scenarios under one tag, runs them as a batch, and reads the step statuses from
 * the Cucumber JSON. It covers a passing run, a soft then a hard failure, and an error row. It
 * also checks the stored run variable and the links between the summary report and each scenario
 * report.
 */
package reusableLibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

// Job: a batch of browser scenarios, two at once, to its reports
public class batchRunTest {

	@Test
	public void batchRunsBothScenariosToTheirReports() throws Exception {
		// Covers navigate, enter, select, an xpath click, verifytext and a gettext that stores
		// greeting.
		testSupport.scenario("E2E_PASS", "@e2e",
				new String[] { "navigate", null, null, "N", testSupport.PAGE_URL },
				new String[] { "enter", "id", "name", "N", "Ana" },
				new String[] { "select", "id", "size", "N", "Large" },
				new String[] { "click", "xpath", "//button[@id='greet']", "N", null },
				new String[] { "verifytext", "id", "out", "N", "Hello Ana (Large)" },
				new String[] { "gettext", "css", "#out", "N", "VAR:greeting" });
		// The wrong text fails softly (HARD_ASSERT N); the click on a missing element fails hard
		// (Y), so the last step is skipped.
		testSupport.scenario("E2E_FAIL", "@e2e",
				new String[] { "navigate", null, null, "N", testSupport.PAGE_URL },
				new String[] { "verifytext", "id", "out", "N", "Not shown" },
				new String[] { "click", "id", "missing", "Y", null },
				new String[] { "enter", "id", "name", "N", "never typed" });
		// a step row with no keyword is an error that fails the scenario there
		testSupport.scenario("E2E_ERROR", "@e2e",
				new String[] { "navigate", null, null, "N", testSupport.PAGE_URL },
				new String[] { null, "id", "out", "N", null },
				new String[] { "verifytext", "id", "out", "N", "" });

		// Runs every @e2e scenario, two at a time.
		testSupport.runBatch("@e2e");

		assertEquals(List.of("Passed", "Passed", "Passed", "Passed", "Passed", "Passed"), testSupport.stepStatuses("E2E_PASS"));
		// gettext stored the same text that verifytext matched.
		assertEquals("Hello Ana (Large)", testSupport.runData("E2E_PASS", "greeting"));
		// the soft failure goes on, the step after the hard failure is skipped
		assertEquals(List.of("Passed", "Failed", "Failed", "Skipped"), testSupport.stepStatuses("E2E_FAIL"));
		// The null-keyword step fails and the next is skipped although its HARD_ASSERT is N.
		assertEquals(List.of("Passed", "Failed", "Skipped"), testSupport.stepStatuses("E2E_ERROR"));

		String summary = Files.readString(new File("reports/cucumber-html-reports/TestExecutionReport.html").toPath());
		for (String scn_id : new String[] { "E2E_PASS", "E2E_FAIL" }) {
			// Each scenario must have exactly one report whose name starts with its id.
			File[] scenarioReport = new File("reports/cucumber-html-reports/scenario_wise_reports").listFiles((dir, name) -> name.startsWith(scn_id));
			assertEquals(1, scenarioReport.length);
			// The summary links to the scenario report by a relative path, and the scenario report
			// links back.
			assertTrue(summary.contains("href=\"./scenario_wise_reports/" + scenarioReport[0].getName() + "\""), scn_id);
			assertTrue(Files.readString(scenarioReport[0].toPath()).contains("href=\"../TestExecutionReport.html\""), scn_id);
		}
	}
}
