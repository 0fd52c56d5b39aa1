package reusableLibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.masterthought.cucumber.Configuration;
import net.masterthought.cucumber.ReportBuilder;
import net.masterthought.cucumber.json.support.Status;
import net.masterthought.cucumber.presentation.PresentationMode;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Builds the masterthought Cucumber HTML report from ./reports/json_files, then rewrites
 * overview-features.html in place: relabels it, clears the right-hand nav bar, restarts the chart
 * carousel and links each scenario to its own report.
 */
public class CucumberReportGeneration {

    // Generate Cucumber report from the JSON files and customise its overview page
    public static void generateCucumberReport() throws IOException {
        // Define the directory containing JSON files
        File reportOutputDirectory = new File("./reports");
        List<String> jsonFiles = new ArrayList<>();

        // Add each JSON file to the jsonFiles list
        File jsonFolder = new File("./reports/json_files");
        // If ./reports/json_files is missing, listFiles returns null and this loop throws a
        // NullPointerException.
        for (File file : jsonFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".json"))) {
            jsonFiles.add(file.getAbsolutePath());
        }
        String buildNumber = "1";
        String projectName = "CFPM Automation Project";

        // Create ReportBuilder and configure it
        Configuration configuration = new Configuration(reportOutputDirectory, projectName);

        configuration.addPresentationModes(PresentationMode.RUN_WITH_JENKINS);
        // Skipped steps are not counted as failures in the report.
        configuration.setNotFailingStatuses(Collections.singleton(Status.SKIPPED));
        configuration.setBuildNumber(buildNumber);

        // Add classifications
        configuration.addClassifications("Suite", driverTest.tagRun);
        configuration.addClassifications("Platform", System.getProperty("os.name"));
        configuration.addClassifications("Browser", "Chrome"); // You can change this to your browser name
        configuration.addClassifications("Executed on Machine", System.getProperty("user.name"));

        // Register an empty list of classification files
          	List<String> classificationFiles = new ArrayList<>();
            configuration.addClassificationFiles(classificationFiles);
            configuration.addPresentationModes(PresentationMode.PARALLEL_TESTING);
			configuration.setQualifier("cucumber-report-1", "First report");

		ReportBuilder reportBuilder = new ReportBuilder(jsonFiles, configuration);
		reportBuilder.generateReports();
            
            //wait for file to be generated
        	try {
				// The HTML is read back just below, so this pause gives the report files time to
				// appear. An interrupt is only printed and the interrupt status is not restored.
				TimeUnit.SECONDS.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            	
        	// Change html code within cucumber report
        	String htmlFilesDirectory = "./reports/cucumber-html-reports/";
        	String htmlReportPath = htmlFilesDirectory + "overview-features.html";
        	String reportContent;
            reportContent = FileUtils.readFileToString(new File(htmlReportPath), StandardCharsets.UTF_8);
            // Each replace needs an exact match in the generated HTML, and an unmatched string is
            // silently left as is. "(no 1)" matches buildNumber "1"; changing buildNumber makes
            // this title replace miss.
            reportContent = reportContent.replace("<title>Cucumber Reports (no 1) - Features Overview</title>", "<title>Execution Report Overview</title>");
            reportContent = reportContent.replace("<p class=\"navbar-text navbar-left\">Cucumber Report</p>", "<p class=\"navbar-text navbar-left\">Execution Report</p>");

            // Relabel "Features" as "Scenarios"
            reportContent = reportContent.replace("<a href=\"overview-features.html\">Features</a>", "<a href=\"overview-features.html\">Scenarios</a>");
            reportContent = reportContent.replace("<h2>Features Statistics</h2>", "<h2>Scenarios Statistics</h2>");
            reportContent = reportContent.replace("<p>The following graphs show passing and failing statistics for features</p>", "<p>The following graphs show passing and failing statistics for scenarios</p>");
            reportContent = reportContent.replace("<th colspan=\"3\">Scenarios</th>", "<th colspan=\"3\">Scenarios Status</th>");
            reportContent = reportContent.replace("<th colspan=\"2\">Features</th>", "<th colspan=\"2\"></th>");
            reportContent = reportContent.replace("<th>Feature</th>", "<th>Scenario ID</th>");
        	
            // Remove all items from the right side of the navigation bar
            Document doc = Jsoup.parse(reportContent);
            // select returns an empty list when nothing matches, so the loop just does nothing.
            Elements liElements = doc.select("ul.nav.navbar-nav.navbar-right li");
            
            if (liElements != null) {
                for (Element li : liElements) {
                    li.remove();
                }
            }

            // Remove the active indicator from the carousel-indicators
            Elements activeLiElements = doc.select("ol.carousel-indicators li.active");
            // After the active indicator is removed, the rest are renumbered from zero. For
            // example, indicators 0,1,2 with 0 active become 1,2 and are then relabelled 0,1.
            activeLiElements.remove();
            
            // Replace contents of data-slide-to with element number
            Elements liChartElements = doc.select("ol.carousel-indicators li");
            for (int i = 0; i < liChartElements.size(); i++) {
                Element li = liChartElements.get(i);
                li.attr("data-slide-to", String.valueOf(i));
            }
            
            //Remove the active item div from carousel-inner
            Element activeDivElement = doc.select("div.carousel-inner div.item.active").first();
            // The active slide is removed together with its indicator so the slide and indicator
            // counts stay aligned. first() returns null when no active item exists, and then
            // remove() throws.
            activeDivElement.remove();
            
            // The first remaining slide becomes the one shown first. This needs at least two items
            // before the removal.
            Element itemDivElement = doc.select("div.carousel-inner div.item").first();
            itemDivElement.addClass("active"); // Add 'active' to the next 'item' div
            
            // Use the modified HTML content
            reportContent = doc.toString();

            // Modify 'Reports' table as per scenarios generated
            String scnHtmlFilesDirectory = "./reports/cucumber-html-reports/scenario_wise_reports/";
            File directory = new File(scnHtmlFilesDirectory);
            File[] htmlFiles = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".html"));

      		if(htmlFiles!=null) {
      			for (File htmlFile : htmlFiles) {
                	// A matcher is bound to the string it was created on. Matches in this pass
                	// therefore come from the content as it stood before this file's replacements.
                	Pattern pattern = Pattern.compile("<td class=\"tagname\"><a href=\"(.*?)\">(.*?)</a></td>");
                    Matcher matcher = pattern.matcher(reportContent);

                    while (matcher.find()) {
                        String currentHref = matcher.group(1);
                        String scenarioId = matcher.group(2);
                        // Check if the file name is the scenario ID followed by _ExecutionReport_
                        if (htmlFile.getName().startsWith(scenarioId + "_ExecutionReport_")) {
                            // Create the new href link to the file
                            String newHrefLink = "./scenario_wise_reports/" + htmlFile.getName();
                            // Replace the existing href link with the new one
                            reportContent = reportContent.replace(currentHref, newHrefLink);
                        }
                    }
                }
            }
                
      		// Write the modified HTML back to the file
            FileUtils.writeStringToFile(new File(htmlReportPath), reportContent, StandardCharsets.UTF_8);
        }
}
