package reusableLibrary;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.openqa.selenium.WebDriver;

// Test helper: scenario rows in the databases of testConfig.properties, batch runs and their step results
public class testSupport {

	static final String EXECUTED_BY = "tester";
	/**
	 * A file URI, so the browser opens the page from disk with no web server.
	 */
	static final String PAGE_URL = new File("src/test/resources/page.html").toURI().toString();
	/**
	 * Opened on first use and shared by all tests in the JVM; it is never closed.
	 */
	static Connection mainConn;

	// "" for the main database, "elcm_" for the ELCM one
	static Connection db(String prefix) throws Exception {
		Properties prop = new configReader().init_prop();
		// dbhost is passed as the JDBC URL and dbname as the user name.
		return DriverManager.getConnection(prop.getProperty(prefix + "dbhost"), prop.getProperty(prefix + "dbname"), prop.getProperty(prefix + "dbpwd"));
	}

	// One connection to the main database for all the tests' rows
	static Connection mainDb() throws Exception {
		if (mainConn == null)
			mainConn = db("");
		return mainConn;
	}

	static void sql(String statement, Object... values) throws Exception {
		try (PreparedStatement st = mainDb().prepareStatement(statement)) {
			// JDBC parameter indices start at 1.
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			st.execute();
		}
	}

	// Replaces a scenario; each step is {KEYWORD, TYPE, LOCATOR, HARD_ASSERT, test data}
	static void scenario(String scn_id, String tag, String[]... steps) throws Exception {
		// Deleting from all four tables lets a scenario be rerun; it also removes run-time data,
		// so runData must come after scenario.
		for (String table : new String[] { "RUNCHART", "SCN_STEPS_AUTOMATION", "API", "RUN_TIME_DATA" })
			sql("DELETE FROM " + table + " WHERE SCN_ID = ?", scn_id);
		// Every scenario uses dataset DS1, so the step's test data goes into the DS1 column.
		sql("INSERT INTO RUNCHART (SCN_ID, DATASET_ID, SCN_DESCRIPTION, TAG, EXECUTE, EXECUTED_BY, EXECUTION_SEQUENCE) "
				+ "VALUES (?, 'DS1', ?, ?, 'Y', ?, 1)", scn_id, "Scenario " + scn_id, tag, EXECUTED_BY);
		// STEP_ID counts from 1, and FIELD_NAME is the locator.
		for (int i = 0; i < steps.length; i++)
			sql("INSERT INTO SCN_STEPS_AUTOMATION (SCN_ID, STEP_ID, STEP_DESCRIPTION, SCREEN_NAME, FIELD_NAME, KEYWORD, TYPE, LOCATOR, HARD_ASSERT, DS1) "
					+ "VALUES (?, ?, ?, 'page', ?, ?, ?, ?, ?, ?)", scn_id, i + 1, steps[i][0] + " " + steps[i][2], steps[i][2],
					steps[i][0], steps[i][1], steps[i][2], steps[i][3], steps[i][4]);
	}

	static void runData(String scn_id, String name, String data) throws Exception {
		// Written with the same EXECUTED_BY that runBatch and executeSteps pass on.
		sql("INSERT INTO RUN_TIME_DATA (SCN_ID, VARIABLE_NAME, DATA, EXECUTED_BY, DATASET_ID) VALUES (?, ?, ?, ?, 'DS1')",
				scn_id, name, data, EXECUTED_BY);
	}

	static String runData(String scn_id, String name) throws Exception {
		try (PreparedStatement st = mainDb().prepareStatement(
				"SELECT DATA FROM RUN_TIME_DATA WHERE SCN_ID = ? AND VARIABLE_NAME = ? AND EXECUTED_BY = ?")) {
			st.setString(1, scn_id);
			st.setString(2, name);
			st.setString(3, EXECUTED_BY);
			ResultSet rs = st.executeQuery();
			// Null when there is no row; with several rows, only the first is returned.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	// Runs the batch of a tag two scenarios at a time, as the start command does
	static void runBatch(String tag) throws Exception {
		driverTest.main(new String[] { tag, EXECUTED_BY, "p" });
	}

	// The step statuses of a scenario in the Cucumber JSON of the last batch
	static List<String> stepStatuses(String scn_id) throws Exception {
		List<String> statuses = new ArrayList<>();
		// Every JSON file of the batch is read; only the first feature of each and its first
		// scenario are looked at.
		for (File file : new File("reports/json_files").listFiles()) {
			JsonObject feature = JsonParser.parseReader(new FileReader(file)).getAsJsonArray().get(0).getAsJsonObject();
			if (feature.get("name").getAsString().equals(scn_id))
				for (JsonElement step : feature.getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonArray("steps"))
					statuses.add(step.getAsJsonObject().getAsJsonObject("result").get("status").getAsString());
		}
		return statuses;
	}

	// Hands each step of a scenario to actionKeyword as stepExecutor does, and returns what it answers
	static List<String> executeSteps(WebDriver driver, String scn_id) throws Exception {
		// Sets the database connection and driverTest.executedBy itself, since this runs without
		// driverTest.main.
		new dbRepository().init_dbConnection(new configReader().init_prop());
		driverTest.executedBy = EXECUTED_BY;
		generic_library gen_lib = new generic_library();
		actionKeyword keywordLib = new actionKeyword();
		ResultSet steps = gen_lib.get_scenario_steps(scn_id, "DS1", null, null);
		List<String> statuses = new ArrayList<>();
		while (steps.next()) {
			ResultSet api = null;
			// Only api steps get their API row, positioned on its first row; the others get null.
			if (steps.getString("KEYWORD").equals("api")) {
				api = gen_lib.get_api_steps(scn_id, steps.getString("STEP_ID"));
				api.first();
			}
			statuses.add(keywordLib.step_by_step_executor(driver, steps, api));
		}
		return statuses;
	}
}
