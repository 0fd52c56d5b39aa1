/*
 * Runs every row of a scenario's step ResultSet in order and passes each to actionKeyword. Each
 * outcome is logged to the Extent test registered in ExtentFactory and to the
 * CucumberJsonGeneration collector. The outcome is chosen from markers inside the returned status
 * text. A soft failure is logged and execution continues. A hard failure sets execution_proceed to
 * false, so later rows are only recorded as skipped. An exception ends the loop, and the catch
 * block marks the rest of the rows as skipped. The method returns the text of the most recent
 * failure, or an empty string when no step failed.
 */
package reusableLibrary;

import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.Status;
import com.aventstack.extentreports.markuputils.ExtentColor;
import com.aventstack.extentreports.markuputils.MarkupHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.openqa.selenium.WebDriver;

public class stepExecutor {

    actionKeyword keywordLib = new actionKeyword();
    util utilLib = new util();


    /**
     * Executor for executing the steps and Generating Extent Report
     */

    public String stepExecution(WebDriver webDriver, ResultSet stepdetails,
            CucumberJsonGeneration cucumberJSONGenerator, String ds_id) {

        String overallStepStatus = "", overallStepResult = "", stepStatus = "", scrshot = "";
        String apiStep_id = "", sce_id = "", stp_id = "";
        ResultSet stepdetails_api = null;
        boolean execution_proceed = true;

        generic_library gen_lib = new generic_library();
        String scrnshtlevel = configReader.prop.getProperty("screenshotlevel").toString();
        long duration=0;
        // Step Execution Starts here
        try {
            // The do-while reads the current row before it calls next, so the cursor must sit on
            // the first row. On an empty set the getString below throws, and the error is printed.
            stepdetails.first();
            System.out.println(stepdetails.getString("SCN_ID"));
            ExtentFactory.getInstance().getExtent().info(MarkupHelper
                    .createLabel("<b><i>Executing Scenario Step --> <i><b>" + stepdetails.getString("SCN_ID"), ExtentColor.GREEN));

        } catch (SQLException e1) {

            e1.printStackTrace();
        }

        try {

            // On an empty set the first getString in the loop throws, and the catch records an
            // error with an empty step id.
            do {

                // These values are reset for each row so a previous step's status, screenshot or
                // failure text does not carry over.
                stepStatus = "";
                scrshot = "";
                overallStepResult = "";
                sce_id = stepdetails.getString("SCN_ID");
                apiStep_id = stepdetails.getString("STEP_ID");
                stepdetails_api = null;

                if (execution_proceed == true) {

                    System.out.println( "Executing - "
                            + stepdetails.getString("SCN_ID") + " - "
                            + stepdetails.getString("FUNC_NAME") + " -  "
                            + stepdetails.getString("SUBFUNC_NAME")
                            + " - in the screen, "
                            + stepdetails.getString("SCREEN_NAME") + " - "
                            + stepdetails.getString("STEP_ID") + ". "
                            + stepdetails.getString("STEP_DESCRIPTION") + " , "
                            + stepdetails.getString(14));
                    // Column 14 is only printed here; a null value produces a notice, and the step
                    // still runs.
                    if (stepdetails.getString(14) == null) {

                        System.out.println("No test data available");

                    }

                    // "y" in any case skips the step. A null SKIP_STEP throws a
                    // NullPointerException, which the catch turns into a scenario error.
                    if (stepdetails.getString("SKIP_STEP").equalsIgnoreCase("y")) {
                        stepStatus = "STEP SKIPPED : " + stepdetails.getString("SCN_ID");
                        cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"),
                                stepdetails.getString("STEP_DESCRIPTION"), "Skipped", 0, "", sce_id, stepStatus);
                        ExtentFactory.getInstance().getExtent().log(Status.SKIP, stepStatus + "\n");
                    } else {


                        long startTime = System.currentTimeMillis();


                        // STEP EXECUTED HERE
                        if (stepdetails.getString("KEYWORD").equalsIgnoreCase("api")) {
                            // Only "api" steps get their extra rows. The cursor is placed on the
                            // first row before the hand-off, and other keywords receive null.
                            stepdetails_api = gen_lib.get_api_steps(sce_id, apiStep_id);
                            stepdetails_api.first();
                            stepStatus = keywordLib.step_by_step_executor(webDriver, stepdetails, stepdetails_api);
                        } else {
                            stepStatus = keywordLib.step_by_step_executor(webDriver, stepdetails, stepdetails_api);
                        }

                        // Step Execution Ends

                        long endTime = System.currentTimeMillis();
                        // Milliseconds are scaled to nanoseconds, so a 250 ms step is reported as
                        // 250,000,000.
                        duration=(endTime-startTime)*1_000_000;
                    }

                    // The screenshot is taken after the step whatever its outcome, but only the
                    // success branch uses this path; the failure branches capture their own.
                    if (stepdetails.getString("SKIP_SS").equalsIgnoreCase("n")) {
                        stp_id = stepdetails.getString("STEP_ID");
                        scrshot = util.captureScreenshot(webDriver, sce_id, stp_id);
                    }


                    // "SOFTFAIL:" contains "FAIL:", so the soft check must come before the hard
                    // one, or soft failures would halt the scenario. A status with no marker is
                    // neither logged nor recorded.
                    if (stepStatus.contains("SUCCESS:")) {

                        if (scrshot !=null && !scrshot.isEmpty()) {
                            // Newlines become <br/> so multi-line statuses display in the HTML
                            // report.
                            ExtentFactory.getInstance().getExtent().log(Status.PASS,
                                    String.join("<br/>", stepStatus.split("\n"))).pass(MediaEntityBuilder
                                    .createScreenCaptureFromPath( scrshot)
                                    .build());


                        }else {
                            ExtentFactory.getInstance().getExtent().log(Status.PASS,
                                    String.join("<br/>", stepStatus.split("\n")));


                        }
                        cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"),
                                stepdetails.getString("STEP_DESCRIPTION"), "Passed",duration, "", sce_id, stepStatus);
                    } else if (stepStatus.contains("SOFTFAIL:")) {

                        stp_id = stepdetails.getString("STEP_ID");

                        // overallStepResult was cleared at the top of this row, so it holds only
                        // this step's failure.
                        overallStepResult += "(Soft Assertion Failure) Scenario failed at step "+ stepdetails.getString("STEP_ID")   + "\n" + stepStatus + "\n";
                        ExtentFactory.getInstance().getExtent().log(Status.FAIL,
                                String.join("<br/>", stepStatus.split("\n"))).fail(MediaEntityBuilder.
                                createScreenCaptureFromPath(util.captureScreenshot(webDriver, sce_id, stp_id)).build());

                        cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"),
                                stepdetails.getString("STEP_DESCRIPTION"), "Failed",duration, overallStepResult, sce_id, "");
                        // The return value is overwritten, so a later failure replaces an earlier
                        // soft failure's text.
                        overallStepStatus = overallStepResult;

                    } else if (stepStatus.contains("FAIL:")) {


                        stp_id = stepdetails.getString("STEP_ID");

                        overallStepResult += "(Hard Assertion Failure) Scenario failed at step "+ stepdetails.getString("STEP_ID") + "\n" + stepStatus + "\n";

                        ExtentFactory.getInstance().getExtent().log(Status.FAIL,MarkupHelper.createLabel("Step Failure -- :( " ,
                                ExtentColor.RED)).log(Status.FAIL, String.join("<br/>", stepStatus.split("\n")))
                                .fail(MediaEntityBuilder.createScreenCaptureFromPath(util.captureScreenshot(webDriver, sce_id, stp_id)).build());

                        cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"),
                                stepdetails.getString("STEP_DESCRIPTION"), "Failed", duration, overallStepResult, sce_id, "");
                        overallStepStatus = overallStepResult;
                        // All later rows now take the skip branch below.
                        execution_proceed = false;

                    }
                } else {
                    // stp_id still holds the step that failed hard.
                    stepStatus = "STEP - '"+stepdetails.getString("STEP_ID")+" : "+" SKIPPED DUE TO HARD FAILURE IN THE PREVIOUS STEP : " + stp_id;
                    cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"),
                            stepdetails.getString("STEP_DESCRIPTION"), "Skipped", 0, "", sce_id, stepStatus);
                    ExtentFactory.getInstance().getExtent().log(Status.SKIP, stepStatus + "\n");
                }

            } while (stepdetails.next());
        } catch (Exception e) {

            System.out.println(e);
            // An error in the step fails the scenario at that step, and the remaining steps are skipped
            overallStepResult += "(Error) Scenario failed at step " + apiStep_id + "\n" + e + "\n";
            ExtentFactory.getInstance().getExtent().log(Status.FAIL, String.join("<br/>", overallStepResult.split("\n")));
            // apiStep_id is the row being processed when the exception occurred.
            cucumberJSONGenerator.addStepDetails("", "Step " + apiStep_id, "Failed", duration, overallStepResult, sce_id, "");
            overallStepStatus = overallStepResult;
            try {
                // Continues from the failing row's cursor position. The remaining steps go only to
                // the JSON, not to the Extent log.
                while (stepdetails.next())
                    cucumberJSONGenerator.addStepDetails(stepdetails.getString("KEYWORD"), stepdetails.getString("STEP_DESCRIPTION"), "Skipped", 0, "", sce_id, "SKIPPED DUE TO THE ERROR IN STEP : " + apiStep_id);
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        }
        return overallStepStatus;
    }

}
