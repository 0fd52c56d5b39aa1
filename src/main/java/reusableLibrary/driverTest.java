/*
 * Runs a batch of scenarios chosen by command-line arguments, then builds the summary reports.
 * trigger_execution gets the scenario rows from generic_library and starts a scenarioExecutor
 * thread for each row, each with its own Extent report, while capping how many threads are alive
 * at once. After joining every thread it generates the Cucumber report, rewrites each scenario
 * HTML file, and moves the HTML files into place, in that order. Static fields such as tagRun are
 * shared with other classes. The remaining static methods back up, recreate and prune the reports
 * folders.
 */
package reusableLibrary;

import com.aventstack.extentreports.ExtentReports;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class driverTest {
	/**
	 * Scheduling counter compared with the thread limit. In a serial run it is fixed at 1; in a
	 * parallel run it rises before each start and falls once a slot frees.
	 */
	public static int thCnt = 0;
	/**
	 * Set from the first argument. CucumberReportGeneration also reads it as the Suite
	 * classification, so it must be set before that report is built.
	 */
	public static String tagRun;
	public static String executedBy;
	public static String executionType;
	private static configReader configReader;
	public static Properties prop;

	// Main driver method to initialize the prerequisite
	public static void main(String[] args) throws InterruptedException, IOException {
		driverTest dt = new driverTest();
		dt.trigger_execution(args);
	}

	/**
	 * Needs at least three arguments (tag, executed-by, execution type), otherwise the array
	 * access throws ArrayIndexOutOfBoundsException. Type "p" in any case gives two threads; "s" or
	 * any other value gives one.
	 */
	public void trigger_execution(String[] args) throws InterruptedException, IOException {
		tagRun = args[0];
		executedBy = args[1];
		executionType = args[2];
		int threadCnt = 1;
		if (executionType.toLowerCase().equals("s"))
			threadCnt = 1;
		else if (executionType.toLowerCase().equals("p"))
			threadCnt = 2;
		
		int noof_sce_toexecute = 0, sceCnt = 0;
		boolean overallExeRunStatus = true;
		// initialize list to keep thread
		List<Thread> threads = new ArrayList<Thread>();
		ResultSet exe_bat_rs = generic_library.init_execution(tagRun, executedBy);
		if (exe_bat_rs != null) {
			try {
				if (threadCnt > 1)
					thCnt = 0;
				else if (threadCnt == 1)
					thCnt = 1;
				// Perform test logic for start execution of scenario wise
				exe_bat_rs.last();
				// The row count comes from the last() call above, which needs a scrollable result
				// set. For 3 rows getRow gives 3; for none, last() cannot move and getRow gives 0,
				// which takes the no-scenarios branch. first() then puts the cursor back on row
				// one.
				noof_sce_toexecute = exe_bat_rs.getRow();
				exe_bat_rs.first();
				
				if (noof_sce_toexecute > 0) {
					while (true) {
						if (threadCnt > 1)
							thCnt++;
						sceCnt++;
						
						// With a limit of 2, the first pass raises thCnt from 0 to 1, which passes
						// this check and starts a thread. The wait below lowers it again once a
						// slot is free.
						if (thCnt <= threadCnt) {
							String sce_id = exe_bat_rs.getString("SCN_ID");
							// Each scenario gets its own report instance, which is handed over
							// with the result set while its cursor is on this scenario's row.
							ExtentReports testReport = ExtentReportNG.setupExtentReport(sce_id);
							scenarioExecutor sceExe = new scenarioExecutor(exe_bat_rs, testReport);
							Thread worker = new Thread(sceExe);
							worker.setName(sce_id);
							Thread.sleep(2000);
							worker.start();
							threads.add(worker); // add thread to list
							
							// overallExeRunStatus= false will identify all scenario
							// has been executed
							if (exe_bat_rs.isLast())
								overallExeRunStatus = false;

							// make the current pointer to next record
							exe_bat_rs.next();
						} else {
							if (threadCnt > 1)
								thCnt--;
						}
						
						// Wait until a thread slot is free
						int running = 0;
						
						// Polls once a second, counting live threads, until fewer than threadCnt
						// are alive. In a serial run this means the thread just started has
						// finished, so scenarios run one after another. The sleep happens even on
						// the pass that breaks, which adds a second per scenario.
						while (true) {							
							running = 0;
							for (Thread thread : threads) {
								if (thread.isAlive()) {
									running++;
								}
							}
							Thread.sleep(1000);
							
							if (running < threadCnt) {
								if (threadCnt > 1)
									thCnt--;
								break;
							}
						}
						
						//stop scheduling once the last record was started or the scenario count is reached
						if (!overallExeRunStatus || sceCnt >= noof_sce_toexecute) { 
							// Scheduling ends when the last row has been started or when sceCnt
							// reaches the row count. sceCnt counts loop passes, not threads
							// started.
							break;
						}
					}
					
					// Report generation begins only after every worker thread has ended.
					for (Thread thread : threads) {
						thread.join();
						System.out.println("All threads closed ");
						
					}
					Date currentDate = new Date();
					Timestamp timestampStart = new Timestamp(currentDate.getTime());
					System.out.println(timestampStart + " - Automation Summary Report generation is in progess!!! ");
				
					// Order matters here. The generator writes overview-features.html, which
					// cucumberHTMLFileMover later renames to TestExecutionReport.html, the target
					// of the Dashboard links that modifyExtentHTML adds.
					CucumberReportGeneration.generateCucumberReport();
					modifyExtentHTML();
					cucumberHTMLFileMover();
					
					Date currentDateEnd = new Date();
					Timestamp timestampEnd = new Timestamp(currentDateEnd.getTime());
					System.out.println(timestampEnd + " - Automation Summary Report generated successfully!!! ");
				} else {
					System.out.println("No scenarios to execute");
				}
				// Closes the JDBC connection behind the result set. This is reached both after a
				// run and in the empty branch.
				exe_bat_rs.getStatement().getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
				// The SQLException is rethrown wrapped in IOException to match the method's throws
				// clause.
				throw new IOException(e);
			}
		} else {
			System.out.println("No scenario to execute...");
		}
	}
	
	/**
	 * For each scenario HTML file, removes the search items from the left navigation, appends a
	 * Dashboard badge that links to the summary page, and writes the file back as UTF-8. If the
	 * folder is missing, listFiles returns null and nothing happens; a failure on one file is
	 * printed and the loop moves on.
	 */
	public static void modifyExtentHTML() throws IOException {
		String scnHtmlFilesDirectory = "./reports/cucumber-html-reports/scenario_wise_reports/";
        File directory = new File(scnHtmlFilesDirectory);
        File[] htmlFiles = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".html"));

        if(htmlFiles!=null) {
        	for (File htmlFile : htmlFiles) {
                try {
                    // Read the HTML content using UTF-8 encoding
                    Document document = Jsoup.parse(htmlFile, "UTF-8");

                    // Remove the search <li> elements from the nav-left <ul>
                    Elements searchElements = document.select("ul.nav-left li.search-box, ul.nav-left li.search-input");
                    searchElements.remove();

                    // Compute relative path from each HTML file to TestExecutionReport.html
                    String relativePath = computeRelativePath(htmlFile, "./reports/cucumber-html-reports/TestExecutionReport.html");

                    // Define your custom link with the computed relative path
                    String customLink = "<a href='" + relativePath + "' class='badge badge-primary'>Dashboard</a>";

                    // Find the first <ul> element with class nav-left and append the custom link to it
                    Element navLeftUl = document.select("ul.nav-left").first();
                    // Jsoup wraps the fragment in a full document, so the anchor is picked out
                    // with select before it is appended.
                    Element customLinkElement = Jsoup.parse(customLink).select("a").first(); // Parse custom link HTML

                    // Files without a nav-left list are still rewritten, just without the link.
                    if (navLeftUl != null) {
                        navLeftUl.appendChild(customLinkElement);
                    }

                    // Get the modified HTML content
                    String modifiedHtml = document.outerHtml();

                    // Save the modified document back to the file using UTF-8 encoding
                    FileUtils.writeStringToFile(htmlFile, modifiedHtml, "UTF-8");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Method to compute relative path
    public static String computeRelativePath(File from, String to) {
        // The path is relativized from the source file's folder, not from the file itself. A file
        // in scenario_wise_reports with a target in its parent folder gives
        // ../TestExecutionReport.html. Backslashes become slashes so the result works as an href.
        String fromPath = from.getParentFile().getAbsolutePath();
        String toPath = new File(to).getAbsolutePath();

        Path fromPathObj = Paths.get(fromPath);
        Path toPathObj = Paths.get(toPath);

        Path relativePath = fromPathObj.relativize(toPathObj);
        return relativePath.toString().replace("\\", "/");
    }
    
    /**
     * Moves every HTML file directly in cucumber-html-reports, except overview-features.html, into
     * an others subfolder, overwriting files with the same name. It then renames the overview file
     * to TestExecutionReport.html. Files.list does not recurse, so scenario_wise_reports and its
     * files stay where they are.
     */
    public static void cucumberHTMLFileMover() {
    	String sourceDirectoryPath = "./reports/cucumber-html-reports/";
        String destinationDirectoryPath = "./reports/cucumber-html-reports/others/";
        String excludedFileName = "overview-features.html";

        Path sourceDirectory = Paths.get(sourceDirectoryPath);
        if (!Files.exists(sourceDirectory) || !Files.isDirectory(sourceDirectory)) {
            System.err.println("Source directory does not exist or is not a directory.");
            return;
        }

        Path destinationDirectory = Paths.get(destinationDirectoryPath);
        if (!Files.exists(destinationDirectory)) {
            try {
                Files.createDirectories(destinationDirectory);
            } catch (IOException e) {
                System.err.println("Error creating the destination directory: " + e.getMessage());
                return;
            }
        }

        try (Stream<Path> sourceFiles = Files.list(sourceDirectory)) {
            List<Path> htmlFiles = sourceFiles
                    .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".html"))
                    .filter(path -> !path.getFileName().toString().equals(excludedFileName))
                    .collect(Collectors.toList());

            for (Path htmlFile : htmlFiles) {
                Path destinationPath = destinationDirectory.resolve(htmlFile.getFileName());
                Files.move(htmlFile, destinationPath, StandardCopyOption.REPLACE_EXISTING);
            }

            // Rename overview-features.html to TestExecutionReport.html
            Path excludedFilePath = sourceDirectory.resolve(excludedFileName);
            Path newFilePath = sourceDirectory.resolve("TestExecutionReport.html");
            // If overview-features.html is absent, this move throws NoSuchFileException, which the
            // catch below prints.
            Files.move(excludedFilePath, newFilePath, StandardCopyOption.REPLACE_EXISTING);
            
        } catch (IOException e) {
            System.err.println("Error moving files: " + e.getMessage());
            e.printStackTrace();
        }
    }
    

	// Back up and recreate the reports folder, then remove old backups
	public static void reportFolderCleanup() throws IOException {
		// Copies ./reports into a timestamped backup, deletes it, recreates it empty, and then
		// prunes old backups down to the configured count.
		Date currentDate = new Date();
        Timestamp timestampStart = new Timestamp(currentDate.getTime());
        System.out.println(timestampStart+" Backup report folders and files started");
        
		String reportFolderPath = "./reports/";
		File reportFolder = new File(reportFolderPath);

		if (reportFolder.exists()) {
			backupAndDeleteFolder(reportFolderPath);
		}

		// Create a new empty reports folder
		reportFolder.mkdirs();

		cleanUpOldBackups();
		Date currentDateEnd = new Date();
        Timestamp timestampEnd = new Timestamp(currentDateEnd.getTime());
        System.out.println(timestampEnd+" Backup report folders and files completed");
	}

	// Backup Folder based on current time
	public static void backupAndDeleteFolder(String reportFolder) throws IOException {
		// The yyyyMMdd_HHmmss stamp sorts by time as text. Two calls within the same second reuse
		// one folder, and copyDirectory merges into it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String backupFolderPath = "./reports_backup/backup_" + sdf.format(date);
		Files.createDirectories(Paths.get(backupFolderPath));

		// Recursively copy the given folder to backup location
		File jsonFolder = new File(reportFolder);
		if (jsonFolder.exists()) {
			// The copy goes into a subfolder named after the source, so ./reports ends up as
			// backup_<stamp>/reports.
			FileUtils.copyDirectory(jsonFolder, new File(backupFolderPath, jsonFolder.getName()));
			deleteFolderContents(reportFolder); // Delete the folder after backup
		}
	}

	// Delete Folder complete
	private static void deleteFolderContents(String folderPath) throws IOException {
		File folder = new File(folderPath);
		// Deletes depth-first because File.delete removes only empty folders. For a missing
		// folder, listFiles returns null and this loop throws NullPointerException.
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				deleteFolderContents(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
		folder.delete();
	}

	// Clean Up Report folders as per the number of folder mentioned in
	// testConfig.properties file
	public static void cleanUpOldBackups() throws IOException {
		String backupFolderPath = "./reports_backup/";
		FilenameFilter backupFolderFilter = (dir, name) -> name.startsWith("backup_");
		File backupFolder = new File(backupFolderPath);
		File[] backupFolders = backupFolder.listFiles(backupFolderFilter);

		if (backupFolders != null) {
			List<File> backupFoldersList = new ArrayList<>(Arrays.asList(backupFolders));
			// Backups are sorted newest first by last-modified time, so indexes from backupNo
			// onward are the oldest. With noofreportbackups set to 3 and five backups, the fourth
			// and fifth are deleted.
			backupFoldersList.sort((o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

			configReader = new configReader();
			// The properties are loaded again here, replacing configReader.prop, so this method
			// works even when nothing has loaded them yet.
			prop = configReader.init_prop();
			int backupNo = Integer.parseInt(prop.getProperty("noofreportbackups"));

			for (int i = backupNo; i < backupFoldersList.size(); i++) {
				deleteFolderContents(backupFoldersList.get(i).getAbsolutePath());
				System.out.println("Backup folder deleted: " + backupFoldersList.get(i).getAbsolutePath());
			}
		} else {
			System.out.println("No backup folders found.");
		}
	}
}
