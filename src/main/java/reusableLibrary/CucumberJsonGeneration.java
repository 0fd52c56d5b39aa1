package reusableLibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Cucumber-style JSON report holding one feature. Scenarios are collected in elementList,
 * and steps go to the last scenario added.
 */
public class CucumberJsonGeneration {

	public JsonObject jsonObject = new JsonObject();
	public List<JsonObject> elementList = new ArrayList<>();

	/**
	 * Each call appends a scenario but overwrites the feature fields, so the last featureName
	 * wins. A single null tag yields an empty tag list.
	 */
	public void addScenarioAndTagDetails(String featureName, String scenarioName, String... tags) {
		JsonObject elementObject = new JsonObject();
		JsonArray tagArray = new JsonArray();

		// Construct tags array if tags are provided and not null
		if (tags.length > 0 && tags[0] != null) {
			for (String tag : tags) {
				JsonObject tagObj = new JsonObject();
				tagObj.addProperty("name", tag);
				tagArray.add(tagObj);
			}
		}

		// Set tags array in elementObject if not null
		elementObject.add("tags", tagArray.size() > 0 ? tagArray : new JsonArray());

		// Construct scenario array
		elementObject.addProperty("id", "");
		elementObject.addProperty("name", scenarioName);
		elementObject.addProperty("keyword", "Scenario");
		elementObject.addProperty("type", "scenario");
		// Add steps array to scenario object
		elementObject.add("steps", new JsonArray());
		// Construct elements array
		elementList.add(elementObject);
		// Construct main JSON object
		jsonObject.addProperty("keyword", "Scenario");
		jsonObject.addProperty("name", featureName);
		jsonObject.addProperty("id", "");
		jsonObject.addProperty("uri", "");
	}

	/**
	 * Attaches to the most recently added scenario, so calling this before
	 * addScenarioAndTagDetails throws IndexOutOfBoundsException. Duration is in nanoseconds.
	 */
	public void addStepDetails(String type, String title, String status, long durationNanos, String message, String scnid,
			String result) {
		// Construct step object
		JsonObject stepObject = new JsonObject();
		JsonArray argArray = new JsonArray();
		stepObject.add("arguments", argArray);
		stepObject.addProperty("name", title);
		stepObject.addProperty("keyword", type);
		
		if (result != null && !result.isEmpty()) {
            // Split the string into separate lines
            JsonArray outputArray = new JsonArray();
            JsonArray outputDataArray = new JsonArray();
            // Output is stored as one nested array of lines, [[line1, line2]].
            String[] lines = result.split("\\n");
            for (String line : lines) {
            	outputDataArray.add(line);
            }
            outputArray.add(outputDataArray);
            stepObject.add("output", outputArray);
        }
		
		JsonObject resultObject = new JsonObject();
		resultObject.addProperty("status", status);
		resultObject.addProperty("duration", durationNanos);
		// message to error_message if status is failed
		if (status.equalsIgnoreCase("failed")) {
			resultObject.addProperty("error_message", message);
		}

		stepObject.add("result", resultObject);
		JsonObject locationObject = new JsonObject();

		// For example scnid "S1" and title "Check balance (v2)" give location
		// "S1_Check_balance__v2_".
		title = title.replaceAll("[^a-zA-Z0-9.-]", "_");

		title = scnid + "_" + title;
		locationObject.addProperty("location", title);

		// Add match object to step object
		stepObject.add("match", locationObject);
		// Add step object to steps array
		JsonObject lastElementObject = elementList.get(elementList.size() - 1); // Get the last element object
		JsonArray stepsArray = lastElementObject.getAsJsonArray("steps");
		stepsArray.add(stepObject);
	}

	/**
	 * Writes a top-level array with the single feature. Elements are rebuilt from elementList on
	 * each save. Write errors are only printed.
	 */
	public void saveJSONRport() {

		// Create Gson instance for pretty printing
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JsonArray elementsArray = new JsonArray();
		// Add each element object to the elements array
		for (JsonObject elementObject : elementList) {
			elementsArray.add(elementObject);
		}

		jsonObject.add("elements", elementsArray);
		ArrayList<JsonObject> jsonListArray = new ArrayList<>();
		jsonListArray.add(jsonObject);
		// Convert the main JSON object to a JSON string
		String json = gson.toJson(jsonListArray);
		// Save JSON to a new file in a specified folder
		File folder = new File("reports/json_files");
		if (!folder.exists()) {
			folder.mkdirs(); // Create the folder if it doesn't exist
		}

		// Generate a unique file name using timestamp
		String fileName = "cucumber_report_" + System.currentTimeMillis() + ".json";
		File file = new File(folder, fileName);

		try (FileWriter fileWriter = new FileWriter(file)) {
			fileWriter.write(json);
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(" file - " + fileName);
	}
}
