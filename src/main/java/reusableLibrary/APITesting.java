/*
 * Runs one REST API test step described by a database row: it fills placeholders in the URL,
 * headers, body and expected values, sends the request with RestAssured, checks the response, and
 * stores a value from it in the scenario's runtime data. apiRequest drives the flow. It first
 * resolves {{name}} and {{PROP:name}} tokens through prepareApiDetails, which reads properties
 * files via get_prop. It then resolves {{RD:name}} tokens through replaceVariablesIfPresent and
 * finally calls verifyApiResponse. Loaded properties and the latest step's response details sit in
 * static fields shared by every caller, and getResponseData returns the map filled by the most
 * recent apiRequest.
 */
package reusableLibrary;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;

public class APITesting {

	private static final generic_library genLib = new generic_library();
	private static RequestSpecification requestSpec;
	/**
	 * Reset at the start of each apiRequest; holds "response", "responseVerifications" and, from
	 * verification, "actualStatus", "expectedStatus", "actualValue" and "expectedValue".
	 */
	private static Map<String, Object> responseData;
	/**
	 * Replaced by each get_prop call, so a lookup whose name selects no file reuses whatever file
	 * was loaded last.
	 */
	public static Properties prop;
	private static String baseDir;

	/**
	 * Returns true unless response verification fails; retrieval and file-saving failures are only
	 * printed. Throws on unknown placeholders, invalid auth type or method, or a request that
	 * cannot be sent.
	 */
	public static boolean apiRequest(ResultSet stepDetailsApi, String testData) throws SQLException, IOException {
		String scnId;
		String stepId;
		String requestMethod;
		String url;
		String authType;
		String authData;
		String headerData;
		String requestBodyData;
		String responseVerifications;
		String responseRetrivals;
		String appName;
		String[] valuesArray = null;

		scnId = stepDetailsApi.getString("SCN_ID");
		stepId = stepDetailsApi.getString("STEP_ID");
		requestMethod = stepDetailsApi.getString("REQUEST_TYPE");
		url = stepDetailsApi.getString("URI");
		stepDetailsApi.getString("VARIABLES");
		authType = stepDetailsApi.getString("AUTH_TYPE");
		authData = stepDetailsApi.getString("AUTH_DATA");
		headerData = stepDetailsApi.getString("HEADER_DATA");
		requestBodyData = stepDetailsApi.getString("REQUEST_BODY_DATA");
		responseVerifications = stepDetailsApi.getString("RESPONSE_VERIFICATION");
		responseRetrivals = stepDetailsApi.getString("RESPONSE_RETRIEVE");
		boolean stepStatus = true;
		responseData = new HashMap<>();

		// Any URL not containing CFPM is treated as ELCM; appName picks the RD placeholder to
		// rename and forms part of the saved file name.
		if (url.contains("CFPM")) {
			appName = "CFPM";
		} else {
			appName = "ELCM";
		}

		try {
			if (testData.contains("VAR:")) {
				testData=testData.replace("VAR:","");
				// For example "VAR:liab_acct, partyid2" becomes ["liab_acct", "partyid2"].
				valuesArray = testData.split(",\\s*");	
			}
			// Without at least two values the step continues with URL and headers unresolved, and
			// only a message is printed.
			if (valuesArray != null && valuesArray.length >= 2 ) {
			    url = prepareApiDetails(url, valuesArray[0]);
			    headerData = prepareApiDetails(headerData, valuesArray[0]);
			    if(appName.equalsIgnoreCase("CFPM")) {
			    	// The second value renames the runtime variable, so {{RD:partyid}} becomes
			    	// {{RD:partyid2}} and is filled later from the runtime data table.
			    	url=url.replace("{{RD:partyid}}", "{{RD:"+valuesArray[1]+"}}");
			    }else if(appName.equalsIgnoreCase("ELCM")) {	
			    	url=url.replace("{{RD:extcustno}}", "{{RD:"+valuesArray[1]+"}}");
			    }
			} else {
			    System.out.println("Error: Invalid testData format");
			}
		} catch (Exception e) {
		    System.out.println("Error: An exception occurred while splitting test data- " + e.getMessage());
		    e.printStackTrace();
		    throw e;
		}
		
		System.out.println("URL : " + url);
		System.out.println("headerData : " + headerData);
		// Replace placeholders with values from the runtime data table
		Map<String, String> variableValues = genLib.get_run_data(scnId);
		// With an empty map {{RD:...}} tokens stay in the strings unchanged; with a non-empty map
		// every token must have an entry or the call throws.
		if (!variableValues.isEmpty()) {
			url = replaceVariablesIfPresent(url, variableValues);
			headerData = replaceVariablesIfPresent(headerData, variableValues);
			requestBodyData = replaceVariablesIfPresent(requestBodyData, variableValues);
			responseVerifications = replaceVariablesIfPresent(responseVerifications, variableValues);
		}
		
		System.out.println("URL : " + url);
		System.out.println("headerData : " + headerData);
		System.out.println("requestBodyData : " + requestBodyData);
		System.out.println("responseVerifications : " + responseVerifications);

		RequestSpecBuilder requestSpecBuilder = new RequestSpecBuilder();
		requestSpecBuilder.setContentType(ContentType.JSON);
		RestAssured.enableLoggingOfRequestAndResponseIfValidationFails();
		requestSpec = requestSpecBuilder.build();
		// Set authentication if provided
		if (!authType.isEmpty() && !authType.equals("{}") && !authData.isEmpty() && !authData.equals("{}")) {
			switch (authType.toLowerCase()) {
			case "basic":
				requestSpec.auth().preemptive().basic(authData.split(":")[0], authData.split(":")[1]);
				break;
			case "oauth2":
			case "token":
				requestSpec.auth().oauth2(authData);
				break;
			case "none":
				requestSpec.auth().none();
				break;
			default:
				throw new RuntimeException("Invalid authentication type: " + authType);
			}
		}
		// Set headers if provided
		if (!headerData.isEmpty() && !headerData.equals("{}")) {
			// Process header data if necessary
			headerData = headerData.replaceAll("[{}]", "");
			String[] headerArr = headerData.split(",");
			for (String header : headerArr) {
				String[] headerParts = header.split(":", 2);
				String headerName = headerParts[0].replaceAll("\"", "").trim();
				String headerValue = headerParts[1].replaceAll("\"", "").trim();
				requestSpec.header(headerName, headerValue);
			}
		}

		RequestSpecification request = RestAssured.given().spec(requestSpec);
		System.out.println("Request : ");
		System.out.println(request.log().all());
		// Send request and get response
		Response response = null;
		try {
			// Only POST and PUT send requestBodyData; GET and DELETE ignore it.
			switch (requestMethod.toUpperCase()) {
			case "GET":
				response = request.when().get(url);
				break;
			case "POST":
				response = request.body(requestBodyData).when().post(url);
				break;
			case "PUT":
				response = request.body(requestBodyData).when().put(url);
				break;
			case "DELETE":
				response = request.when().delete(url);
				break;
			default:
				throw new IllegalArgumentException("Invalid request method: " + requestMethod);
			}
			responseData.put("response", response);
		} catch (Exception e) {
			e.printStackTrace();
			// Any send failure, including an unsupported method, reaches the caller as an
			// IOException.
			throw new IOException(e);
		}
		System.out.println("Response :" + response.asPrettyString());
		System.out.println("status code :" + response.statusCode());

		if (!responseVerifications.isEmpty() && !responseVerifications.equals("{}")) {
			responseData.put("responseVerifications", responseVerifications);
			Objects.requireNonNull(response, "Response object should not be null");
			stepStatus = verifyApiResponse(response, responseVerifications);
		}

		// A value is retrieved only from a response that passed verification or had none to check.
		if (response != null && stepStatus) {

			if (!responseRetrivals.isEmpty() && !responseRetrivals.equals("{}")) {
				responseRetrivals = responseRetrivals.replaceAll("[{}\"]", "");
				// Expects one pair such as {"accountId":"ACC_ID"}, which after stripping becomes
				// accountId:ACC_ID and gives tag accountId and variable ACC_ID; any other number
				// of parts skips retrieval silently.
				String[] parts = responseRetrivals.split(":");
				String variableName = "";
				String data = "";
				try {
					if (parts.length == 2) {
						String tagName = parts[0];
						variableName = parts[1].trim();

						ObjectMapper objectMapper = new ObjectMapper();
						JsonNode rootNode = objectMapper.readTree(response.asString());
						// path reads only a top-level field; a missing tag stores an empty string
						// under the variable name.
						JsonNode responseNode = rootNode.path(tagName);

						if (!responseNode.isMissingNode()) {
							data = responseNode.asText();
						}
						System.out.println("Variable Name" + variableName);
						System.out.println("data: " + data);
						genLib.insert_run_data(scnId, variableName, data);
					}
				} catch (Exception e) {
					System.out.println("Response is null or No data inserted to RUN_TIME_DATA table");
					e.printStackTrace();
				}
			}
		}

		String responseBody = response.getBody().asString();
        String filePath = "./api_mapping/json-files/";
        String fileName = scnId + "_" + stepId + "_" + appName + ".json";
        // The path is relative to the working directory, and a repeated scenario/step/app
        // combination overwrites the earlier file.
        File file = new File(filePath + fileName);

        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(responseBody);
            fileWriter.flush();
            System.out.println("Response saved successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("Response data saved to: " + filePath + "/" + fileName);
		return stepStatus;
	}

	// Verifies the response status code and tag values against the expected values
	public static boolean verifyApiResponse(Response response, String responseVerifications)
			throws JsonProcessingException {

		// Initialize ObjectMapper
		ObjectMapper objectMapper = new ObjectMapper();

		// Convert the expected verifications to Map<String, Object>
		Map<String, Object> expectedResponse = objectMapper.readValue(responseVerifications,
				new TypeReference<Map<String, Object>>() {
				});

		// Boolean to track overall pass/fail status
		boolean allAssertionsPassed = true;

		// Iterate over each key in the map
		for (String tagName : expectedResponse.keySet()) {
			// Retrieve the expected value corresponding to the key
			Object expectedValue = expectedResponse.get(tagName);

			// Verify the status code separately
			if (tagName.equals("status_code")) {
				// Expected 200 (parsed as Integer) is turned into "200" and then 200, so numeric
				// or string expectations both compare as ints.
				try {
					int actualStatus = response.getStatusCode();
					responseData.put("actualStatus", actualStatus);
					responseData.put("expectedStatus", expectedValue.toString());
					MatcherAssert.assertThat(actualStatus, Matchers.equalTo(Integer.parseInt(expectedValue.toString())));
				} catch (AssertionError e) {
					allAssertionsPassed = false;
					System.out.println("Status code verification failed with error: " + e.getMessage());
				}
			} else {
				// Verify other tags like variable, account_number
				// Retrieve actual value from response
				try {
					// Values compare as strings, so expected 5 and actual 5 both become "5". A
					// path absent from the response makes toString throw, which the catch below
					// records as a failure.
					Object actualValue = response.jsonPath().get(tagName).toString();
					// These keys are overwritten per tag, so after the loop they hold only the
					// last non-status tag checked.
					responseData.put("actualValue", actualValue);
					responseData.put("expectedValue", expectedValue.toString());
					// Verify if the tag is present in the actual response
					System.out.println("actualValue: " + actualValue);
					System.out.println("expectedValue: " + expectedValue);
					if (actualValue != null) {
						// Compare actual value with expected value
						MatcherAssert.assertThat(actualValue, Matchers.equalTo(expectedValue.toString()));
					} else {
						allAssertionsPassed = false;
						System.out.println("Tag " + tagName + " is not present in the actual response.");
					}
				} catch (Exception | AssertionError e) {
					// Catching each failure lets every tag be checked; one failure makes the
					// method return false.
					allAssertionsPassed = false;
					System.out.println("Tag " + tagName + " verification failed with error: " + e.getMessage());
				}

			}
		}
		return allAssertionsPassed;
	}

	public static String replaceVariablesIfPresent(String input, Map<String, String> variableValues) {
		// The reluctant group stops at the first "}}", so "/a/{{RD:X}}/{{RD:Y}}" yields two names,
		// X and Y.
		Pattern pattern = Pattern.compile("\\{\\{RD:(.*?)\\}\\}");
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();

		while (matcher.find()) {
			String variableName = matcher.group(1);
			String variableValue = variableValues.get(variableName);

			if (variableValue != null) {
				// quoteReplacement keeps $ and \ in values literal instead of treating them as
				// group references.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(variableValue));
			} else {
				// An unknown name aborts the step rather than sending a request with a raw token.
				throw new RuntimeException("Variable " + variableName + " not found");
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	public static String prepareApiDetails(String input, String testData) {
		// Pattern to match {{ ... }}
		Pattern mPattern = Pattern.compile("\\{\\{(?!PROP:|RD:)(.*?)\\}\\}");
		Matcher mMatcher = mPattern.matcher(input);
		StringBuffer sb = new StringBuffer();

		// Loop through all matches of {{ ... }}
		while (mMatcher.find()) {
			String variableName = mMatcher.group(1); // Get content inside {{ }}
			// if variable has CFPM properties
			if (variableName.contains("CFPM")) {
				// The file is chosen by the token's own name and reread from disk for every match.
				prop = get_prop("CFPM");
			} else if (variableName.contains("ELCM")) { // if variable has ELCM properties
				prop = get_prop("ELCM");
			}
			String variableValue = prop.getProperty(variableName);

			if (variableValue != null) {
				mMatcher.appendReplacement(sb, Matcher.quoteReplacement(variableValue));
			} else {
				throw new RuntimeException("Variable " + variableName + " not found");
			}
		}

		// Append remaining string after the last match
		mMatcher.appendTail(sb);

		// Check if the string contains {{PROP: ... }}
		if (sb.toString().contains("{{PROP:")) {
			Pattern sPattern = Pattern.compile("\\{\\{PROP:(.*?)\\}\\}");
			Matcher sMatcher = sPattern.matcher(sb.toString());
			StringBuffer finalSb = new StringBuffer();

			while (sMatcher.find()) {
				String variableName = sMatcher.group(1); // Get content inside {{PROP: }}
				// For example {{PROP:appId}} with testData "LIAB_01" is looked up as
				// CFPM_liab_appId, which also selects the CFPM file below.
				if (variableName.contains("appId")) {
					if (testData.toLowerCase().contains("liab")) {
						variableName = "CFPM_liab_" + variableName;
					}
				}

				if (variableName.contains("CFPM")) {
					prop = get_prop("CFPM");
				} else if (variableName.contains("ELCM")) { // if variable has ELCM properties
					prop = get_prop("ELCM");
				}
				String variableValue = prop.getProperty(variableName);

				if (variableValue != null) {
					sMatcher.appendReplacement(finalSb, Matcher.quoteReplacement(variableValue));
				} else {
					throw new RuntimeException("Variable " + variableName + " not found");
				}
			}

			// Append remaining string after the last match
			sMatcher.appendTail(finalSb);

			// Only this return covers strings that had PROP tokens; the other return below covers
			// strings without them.
			return finalSb.toString();
		}

		return sb.toString();
	}

	/**
	 * Reads api_mapping/CFPM_API_Details.properties or ELCM_API_Details.properties under user.dir.
	 * A missing file is printed and yields empty properties, so the caller's next lookup throws
	 * "not found".
	 */
	public static Properties get_prop(String fileName) {
		prop = new Properties();
		FileInputStream ip = null;
		try {
			baseDir = System.getProperty("user.dir");
			if (fileName.contains("CFPM")) {
				ip = new FileInputStream(baseDir + "/api_mapping/CFPM_API_Details.properties");
			} else if (fileName.contains("ELCM")) {
				ip = new FileInputStream(baseDir + "/api_mapping/ELCM_API_Details.properties");
			}
			prop.load(ip);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ip != null) {
				try {
					ip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}

	/**
	 * Returns the shared map itself, refilled from scratch by the next apiRequest.
	 */
	public static Map<String, Object> getResponseData() {
		return responseData;
	}
}
