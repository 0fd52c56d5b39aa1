/*
 * Runs one data-driven test step and reports how it went. step_by_step_executor reads a step row's
 * keyword, flags and test data, then resolves VAR: and FORM: data through resolve_testdata. It
 * carries out the browser, REST or database action, finding web elements with find_element.
 * resolve_testdata calls itself for formula parameters and then formulacalc. Every exception
 * inside the executor is caught and returned as a FAIL or SOFTFAIL string, so callers only ever
 * see a status text.
 */
package reusableLibrary;

import io.restassured.response.Response;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

public class actionKeyword {

	generic_library gen_lib = new generic_library();
	util utilLib = new util();
	formulas formLib = new formulas();

	/**
	 * Carries out one step by its KEYWORD; returns "SUCCESS: ...", or on failure
	 * "FAIL: ..." where HARD_ASSERT is Y and "SOFTFAIL: ..." otherwise
	 */
	public String step_by_step_executor(WebDriver webDriver, ResultSet stepdetails, ResultSet stepdetails_api) {
		// The soft prefix is the default, so a step whose HARD_ASSERT can't be read still reports
		// SOFTFAIL; keyword starts empty so the catch message works before it is read.
		String keyword = "", failStatus = "SOFTFAIL: ";
		try {
			// Calling equalsIgnoreCase on the literal makes a null HARD_ASSERT count as a soft
			// step instead of throwing.
			if ("y".equalsIgnoreCase(stepdetails.getString("HARD_ASSERT")))
				failStatus = "FAIL: ";
			keyword = stepdetails.getString("KEYWORD").toLowerCase();
			String sce_id = stepdetails.getString("SCN_ID");
			String field = stepdetails.getString("FIELD_NAME") + " on " + stepdetails.getString("SCREEN_NAME");
			// The test data is read by column position, so the column order of the step query
			// decides which dataset value arrives here.
			String testData = stepdetails.getString(14);
			// gettext keeps its data raw because it names the variable to write ("VAR:greeting"
			// stores under greeting); api hands its data unchanged to APITesting.
			if (!keyword.equals("api") && !keyword.equals("gettext"))
				testData = resolve_testdata(sce_id, testData);

			switch (keyword) {
			case "navigate":
				webDriver.get(testData);
				return "SUCCESS: Navigated to " + testData;
			case "enter":
				WebElement input = find_element(webDriver, stepdetails);
				// Clearing first leaves the field holding exactly testData, not old text plus new.
				input.clear();
				input.sendKeys(testData);
				return "SUCCESS: Entered '" + testData + "' in " + field;
			case "click":
				find_element(webDriver, stepdetails).click();
				return "SUCCESS: Clicked " + field;
			case "select":
				new Select(find_element(webDriver, stepdetails)).selectByVisibleText(testData);
				return "SUCCESS: Selected '" + testData + "' in " + field;
			case "verifytext":
				String actualText = find_element(webDriver, stepdetails).getText();
				// The comparison is exact and case-sensitive; a null expected value never matches,
				// so the step fails.
				if (actualText.equals(testData))
					return "SUCCESS: " + field + " shows '" + actualText + "'";
				return failStatus + field + " shows '" + actualText + "', expected '" + testData + "'";
			case "gettext":
				String text = find_element(webDriver, stepdetails).getText();
				// "VAR:greeting" becomes the run-time variable greeting for this scenario.
				gen_lib.insert_run_data(sce_id, testData.replace("VAR:", "").trim(), text);
				return "SUCCESS: Stored '" + text + "' of " + field + " as " + testData;
			case "api":
				boolean apiStatus = APITesting.apiRequest(stepdetails_api, testData);
				String apiResult = "";
				for (Map.Entry<String, Object> entry : APITesting.getResponseData().entrySet()) {
					Object value = entry.getValue();
					// Response values are shown by their body text; other values by their
					// toString.
					apiResult += "\n" + entry.getKey() + " : " + (value instanceof Response ? ((Response) value).asString() : value);
				}
				return (apiStatus ? "SUCCESS: " : failStatus) + "API request of step " + stepdetails.getString("STEP_ID") + apiResult;
			case "extcustomer":
				// Pipe-separated data, e.g. "EXT9001|Corporate|Acme Corp|ACME", gives four items;
				// only the exact answer "Fail" fails the step, any other answer such as a warning
				// is appended to a SUCCESS.
				String custStatus = gen_lib.insert_extCustomer(sce_id, Arrays.asList(testData.split("\\|")));
				if (custStatus.equals("Fail"))
					return failStatus + "External customer not inserted: " + testData;
				return "SUCCESS: External customer " + testData + " - " + custStatus;
			default:
				// An unknown keyword such as "hover" fails hard or soft by HARD_ASSERT.
				return failStatus + "Unknown keyword: " + keyword;
			}
		} catch (Exception e) {
			// Unknown locator types, missing elements, unresolved variables and unknown formulas
			// all end here with the keyword in the message.
			return failStatus + keyword + " step failed: " + e.getMessage();
		}
	}

	// Finds the step's element by TYPE and LOCATOR and highlights it
	public WebElement find_element(WebDriver webDriver, ResultSet stepdetails) throws Exception {
		String locator = stepdetails.getString("LOCATOR");
		By by;
		// Matching is case-insensitive; a null TYPE throws and becomes a failed step.
		switch (stepdetails.getString("TYPE").toLowerCase()) {
		case "id": by = By.id(locator); break;
		case "name": by = By.name(locator); break;
		case "xpath": by = By.xpath(locator); break;
		case "css": by = By.cssSelector(locator); break;
		case "classname": by = By.className(locator); break;
		case "linktext": by = By.linkText(locator); break;
		case "partiallinktext": by = By.partialLinkText(locator); break;
		case "tagname": by = By.tagName(locator); break;
		default: throw new Exception("Unknown locator type: " + stepdetails.getString("TYPE"));
		}
		WebElement element = webDriver.findElement(by);
		utilLib.hilitebr(webDriver, element);
		return element;
	}

	// VAR:name from the run-time data (else COMMON_DATA), FORM:name(p1|p2|...) through formulacalc, else as written
	public String resolve_testdata(String sce_id, String testData) throws Exception {
		// Null data, as on a click with no value, passes through unchanged.
		if (testData == null)
			return testData;
		if (testData.startsWith("VAR:")) {
			String var_name = testData.substring(4).trim();
			ResultSet data_rs = gen_lib.select_run_data(sce_id, var_name);
			// Run-time data of the scenario wins over COMMON_DATA: city set in both gives the run
			// value, country only in COMMON_DATA gives that value, a name in neither throws.
			if (!data_rs.next()) {
				data_rs = gen_lib.select_common_data(var_name);
				if (!data_rs.next())
					throw new Exception("No run-time or common data for " + var_name);
			}
			return data_rs.getString("DATA");
		}
		if (testData.startsWith("FORM:")) {
			// "FORM:caldate(VAR:brdate|0|1|0)" gives method caldate and parameters VAR:brdate, 0,
			// 1, 0, each resolved again so VAR:brdate becomes its stored date; without "(" the
			// parameters stay null, as for "FORM:randno".
			String mthName = (testData.split("FORM:")[1]).split("\\(")[0];
			String[] formpar = null;
			if (testData.contains("(")) {
				// Parameters end at the first ")" and are split on "|", so a parameter cannot
				// itself contain either character.
				formpar = (testData.split("FORM:")[1]).split("\\(")[1].split("\\)")[0].split("\\|");
				for (int i = 0; i < formpar.length; i++)
					formpar[i] = resolve_testdata(sce_id, formpar[i]);
			}
			return formulacalc(mthName, formpar);
		}
		return testData;
	}

	// Calls the formulas method of that name with the parameters
	public String formulacalc(String mthName, String[] params) {
		// Formula names match exactly, case included.
		switch (mthName) {
		case "caldate":
			return formLib.caldate(params);
		case "sdate":
			// sdate and totAmtVal index the array directly, so a null or short parameter list
			// throws; caldate receives the whole array.
			return formLib.sdate(params[0]);
		case "totAmtVal":
			return formLib.totAmtVal(params[0], params[1], params[2]);
		case "randno":
			return formLib.randno();
		default:
			throw new IllegalArgumentException("Unknown formula: " + mthName);
		}
	}
}
