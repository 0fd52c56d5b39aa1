/*
 * Runs one extcustomer step as a batch and checks the row it writes in the elcm_ database. It then
 * runs the same step directly and expects a success ending in Warning, with still only one row.
 */
package reusableLibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

// Job: extcustomer steps add a customer to the ELCM database (the stand-in of stubs/elcm_schema.sql)
public class extCustomerTest {

	@Test
	public void extcustomerInsertsTheCustomerOnceThenWarns() throws Exception {
		testSupport.scenario("CUST_1", "@custtest", new String[] { "extcustomer", null, null, "Y", "EXT9001|Corporate|Acme Corp|ACME" });
		// The stamp asserted below, 2024-03-05, matches this run-time brdate.
		testSupport.runData("CUST_1", "brdate", "March 5, 2024");
		try (Connection elcm = testSupport.db("elcm_")) {
			// Removing the customer first makes the batch run insert it anew.
			elcm.createStatement().execute("DELETE FROM STZM_CORE_CUSTOMER WHERE CUSTOMER_NO = 'EXT9001'");

			testSupport.runBatch("@custtest");

			assertEquals(List.of("Passed"), testSupport.stepStatuses("CUST_1"));
			ResultSet rs = elcm.createStatement().executeQuery(
					"SELECT CUSTOMER_TYPE, CUSTOMER_NAME1, MAKER_DT_STAMP FROM STZM_CORE_CUSTOMER WHERE CUSTOMER_NO = 'EXT9001'");
			assertTrue(rs.next());
			// The type Corporate from the test data is stored as C.
			assertEquals("C", rs.getString(1));
			assertEquals("Acme Corp", rs.getString(2));
			assertEquals("2024-03-05", rs.getString(3));

			// the same customer number again: a warning and no second row
			String status = testSupport.executeSteps(null, "CUST_1").get(0);
			// A duplicate number gives an answer other than "Fail", so the executor reports
			// SUCCESS with the warning appended.
			assertTrue(status.startsWith("SUCCESS: ") && status.endsWith("Warning"), status);
			rs = elcm.createStatement().executeQuery("SELECT COUNT(*) FROM STZM_CORE_CUSTOMER WHERE CUSTOMER_NO = 'EXT9001'");
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
