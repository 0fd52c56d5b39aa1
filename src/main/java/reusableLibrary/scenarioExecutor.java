/*
 * Runs one test scenario as a Runnable, usually on its own thread. The constructor copies the
 * scenario id, dataset id, description and tag from the current row of the given ResultSet, so
 * later cursor moves do not change them. run calls start_execution, which fetches the scenario's
 * steps and launches a browser. It then creates a test node in the shared report and registers it
 * with ExtentFactory. Next it hands the driver and steps to stepExecutor and saves the cucumber
 * JSON. Finally it unregisters the node, flushes the report and quits the browser.
 */
package reusableLibrary;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;

import java.sql.ResultSet;

import org.openqa.selenium.WebDriver;

public class scenarioExecutor implements Runnable {

    private String sce_id, ds_id, module, sce_desc, tag, executionDay;
    private ExtentTest scenarioTest = null;
    private ResultSet rs;
    private WebDriver driver = null;
    private ExtentReports testReport;


    /**
     * Stores the row's values, and keeps the ResultSet and report for run.
     */
    public scenarioExecutor(ResultSet rs,ExtentReports testReport){

        try{

            sce_id  = rs.getString("SCN_ID");
            ds_id = rs.getString("DATASET_ID");
            sce_desc = rs.getString("SCN_DESCRIPTION");
            tag = rs.getString("TAG");
            this.rs = rs;
            this.scenarioTest = null;
            this.driver = null;
            this.testReport = testReport;


        }catch (Exception ex){

            // testReport is assigned last, so a failure reading any column leaves it null along
            // with every field not yet reached.
            ex.printStackTrace();
        }

    }

    public void start_execution(String sce_id, String sce_desc, String ds_id, ResultSet rs){

        ResultSet sce_rs = null;
        boolean overallStatus = true;
        generic_library gen_lib = new generic_library();
        stepExecutor step_executor = new stepExecutor();
        CucumberJsonGeneration cucumberJSONGenerator = new CucumberJsonGeneration();


        sce_rs = gen_lib.get_scenario_steps(sce_id,ds_id,module,executionDay);
        try {
            // If the launch fails, driver stays null and the quit at the end is skipped.
            driver = gen_lib.launch_Browser();
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        try {

            // The test node is named from the fields, not the parameters; run passes the same
            // values.
            this.scenarioTest = testReport.createTest(this.sce_id, this.sce_desc);
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        try {
            // Registering the node here lets stepExecutor log through
            // ExtentFactory.getInstance().getExtent(), so it has to happen before stepExecution.
            ExtentFactory.getInstance().setExtent(this.scenarioTest);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // With no steps, no JSON is saved and the report is not flushed, but the browser is still
        // quit.
        if(sce_rs !=null){
            cucumberJSONGenerator.addScenarioAndTagDetails(this.sce_id, this.sce_desc, this.tag);
            step_executor.stepExecution(driver, sce_rs, cucumberJSONGenerator,ds_id);
            cucumberJSONGenerator.saveJSONRport();

            ExtentFactory.getInstance().removeExtentObject();
            this.testReport.flush();

        }
        if (driver != null)
            driver.quit();

    }

    @Override
    public void run() {
        // Passes the values captured by the constructor.
        start_execution(this.sce_id,this.sce_desc,this.ds_id,this.rs);
        System.out.println("end of thread");
    }

}
