/*
 * Creates a separate ExtentReports instance for each scenario, writing a Spark HTML file into
 * scenario_wise_reports that is named from the scenario id and the current time, and fills in the
 * run details. Callers log to the returned instance; each call also replaces the static extent
 * with it.
 */
package reusableLibrary;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;
import com.aventstack.extentreports.reporter.configuration.Theme;
import com.aventstack.extentreports.reporter.configuration.ViewName;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtentReportNG {

	// declaring extent report variable
	static ExtentReports extent;

	// setup extent report
	public static ExtentReports setupExtentReport(String sce_id) throws IOException {
		// get current time as string
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
		Date date = new Date();
		String actualDate = format.format(date);

		// The name pattern <id>_ExecutionReport_<time>.html is what CucumberReportGeneration
		// matches with startsWith(scenarioId + "_ExecutionReport_") to relink its overview rows.
		// For id S1 the name starts with S1_ExecutionReport_, so changing this pattern breaks
		// those links.
		String reportPath = "./reports/cucumber-html-reports/scenario_wise_reports/" + sce_id + "_ExecutionReport_" + actualDate + ".html";
		ExtentSparkReporter sparkReport = new ExtentSparkReporter(reportPath);
		sparkReport.viewConfigurer().viewOrder().as(new ViewName[] { ViewName.TEST });

		extent = new ExtentReports();
		extent.attachReporter(sparkReport);

		sparkReport.config().setDocumentTitle("TEST EXECUTION REPORT");
		sparkReport.config().setTheme(Theme.STANDARD);
		sparkReport.config().setReportName("TEST EXECUTION REPORT");
		extent.setSystemInfo("Executed on Environment", "UAT");
		extent.setSystemInfo("Executed on Browser", "Chrome");
		extent.setSystemInfo("Executed on OS", System.getProperty("os.name"));
		extent.setSystemInfo("Executed on Machine", System.getProperty("user.name"));
		return extent;
	}
}
