/*
 * Starts a local REST service process on port 8089 once for the class and stops it afterwards. One
 * test runs a POST then a GET through the batch runner and checks the stored id and the saved
 * response files. The other runs a single step directly and expects a hard failure when a named
 * variable has no value.
 */
package reusableLibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Job: REST steps against the stand-in service of stubs/restStub.java, started as the README says
public class apiStepTest {

	/**
	 * Shared between the start and stop hooks.
	 */
	static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		stub = new ProcessBuilder("java", "stubs/restStub.java", "8089").inheritIO().start();
		// Polls up to 120 times, 500 ms apart (about a minute), returning at the first accepted
		// connection.
		for (int i = 0; i < 120; i++) {
			try (Socket socket = new Socket("localhost", 8089)) {
				return;
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	static void apiRow(String scn_id, int step_id, String method, String uri, String header, String body, String verify, String retrieve) throws Exception {
		// Values fill the placeholders in order, so their order must follow the column list.
		testSupport.sql("INSERT INTO API (SCN_ID, STEP_ID, REQUEST_TYPE, URI, HEADER_DATA, REQUEST_BODY_DATA, RESPONSE_VERIFICATION, RESPONSE_RETRIEVE) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", scn_id, step_id, method, uri, header, body, verify, retrieve);
	}

	@Test
	public void postThenGetTheCustomerItCreated() throws Exception {
		testSupport.scenario("API_1", "@apitest",
				new String[] { "api", null, null, "Y", "VAR:corp, extcustno" },
				new String[] { "api", null, null, "Y", "VAR:corp, extcustno" });
		// The POST answer carries an id; the retrieve mapping stores it as run variable extcustno,
		// which step 2 reads through {{RD:extcustno}}.
		apiRow("API_1", 1, "POST", "{{ELCM_baseUrl}}/customers", "{\"appId\":\"{{PROP:appId}}\"}", "{\"name\":\"Acme\",\"qty\":3}",
				"{\"status_code\":201,\"name\":\"Acme\",\"qty\":3}", "{\"id\":\"extcustno\"}");
		apiRow("API_1", 2, "GET", "{{ELCM_baseUrl}}/customers/{{RD:extcustno}}", "{}", "", "{\"status_code\":200,\"name\":\"Acme\"}", "");
		// Old files are deleted so the checks below read only this run's output.
		File[] saved = { new File("api_mapping/json-files/API_1_1_ELCM.json"), new File("api_mapping/json-files/API_1_2_ELCM.json") };
		for (File file : saved)
			file.delete();

		testSupport.runBatch("@apitest");

		assertEquals(List.of("Passed", "Passed"), testSupport.stepStatuses("API_1"));
		String id = testSupport.runData("API_1", "extcustno");
		assertTrue(id.matches("\\d+"), id);
		for (File file : saved)
			assertTrue(Files.readString(file.toPath()).contains("\"id\":" + id + ","), file.getName());
	}

	@Test
	public void aPlaceholderWithNoValueFailsTheStep() throws Exception {
		// nosuch is named in the test data but is never given a value.
		testSupport.scenario("API_2", "@direct", new String[] { "api", null, null, "Y", "VAR:corp, nosuch" });
		apiRow("API_2", 1, "GET", "{{ELCM_baseUrl}}/customers/{{RD:extcustno}}", "{}", "", "{\"status_code\":200}", "");
		// extcustno is set so the URI resolves and only nosuch is missing.
		testSupport.runData("API_2", "extcustno", "1001");

		// No browser is needed for an api step.
		String status = testSupport.executeSteps(null, "API_2").get(0);

		assertTrue(status.startsWith("FAIL: ") && status.contains("Variable nosuch not found"), status);
	}
}
