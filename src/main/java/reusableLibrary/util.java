/*
 * Helpers used during step execution. getScenarioDetails builds a "method:annotation" label
 * through reflection. captureScreenshot saves a browser screenshot into a per-scenario folder
 * under the cucumber report directory and returns its path relative to that report. hilite and
 * hilitebr mark an element with a yellow background and an orange border through JavaScript;
 * hilitebr ignores any failure.
 */
package reusableLibrary;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class util {


    /**
     * The label is kept between calls. If getName fails, the previous call's value, or null on the
     * first call, is returned.
     */
    String mthname;

    /**
     * Get Scenario Details based on the Annotations
     */

    public String getScenarioDetails(Method callingMethod) {
        try {
            mthname = callingMethod.getName();
            // A method without annotations throws here, and only the bare method name is returned.
            Annotation myAnnotation = callingMethod.getAnnotations()[0];
            // If the annotation text reads "@io.cucumber.java.en.Given(...)", a method named login
            // yields "login:Given(...)".
            mthname = mthname + ":" + myAnnotation.toString().replace("@io.cucumber.java.en.", "");
        } catch (Exception e) {

            System.out.println(e);
        }
        return mthname;
    }


    /**
     * Screenshot Capture
     */
    public static String captureScreenshot(WebDriver webDriver, String scnid, String stepid) throws IOException {
        // Capture screenshot as a file
        File sourceScreenshotFile = ((TakesScreenshot) webDriver).getScreenshotAs(OutputType.FILE);

        // Create a directory for the screenshots if it doesn't exist
        String baseScreenshotFolder = "./reports/cucumber-html-reports/scenario_wise_reports/embeddings";
        // The scenario id is used unchanged as the folder name.
        String scenarioScreenshotFolder = baseScreenshotFolder + "/" + scnid;

        File scenarioFolder = new File(scenarioScreenshotFolder);
        // Creates any missing parent folders; an existing folder is left as is.
        scenarioFolder.mkdirs();

        // Define a unique filename for the screenshot
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // For scenario S1, step 3 and a time of 1234 ms, the file is "S1_3_1234.png".
        String screenshotFileName = scnid + "_" + stepid + "_" + timestamp.getTime() + ".png";

        // Save the screenshot file to the specified location
        File destinationScreenshotFile = new File(scenarioScreenshotFolder, screenshotFileName);
        FileUtils.copyFile(sourceScreenshotFile, destinationScreenshotFile);

        // Compute the path relative to the embeddings folder
        String relativePath = destinationScreenshotFile.getAbsolutePath()
                .replace(new File(baseScreenshotFolder).getAbsolutePath(), ".\\embeddings").replace('\\', '/');

        // Both absolute paths are built from the same "./reports/..." string, so the prefix
        // matches. For example, the result becomes "./embeddings/S1/S1_3_1234.png" once
        // backslashes are turned into forward slashes.
        return relativePath;
    }

    /**
     * The styles are appended to any existing inline style, and !important overrides stylesheet
     * rules. Script errors propagate to the caller.
     */
    public void hilite(WebDriver webDriver,WebElement element) throws InterruptedException {
        JavascriptExecutor js = (JavascriptExecutor) webDriver;

        js.executeScript(
                "arguments[0].setAttribute('style',(arguments[0].getAttribute('style') || '') + ';background: #FFFF00 !important; border: 2px solid #FFA000 !important; color: #000000 !important;');",
                element);

    }

    /**
     * The same highlight as hilite, except that any exception is swallowed, so a failed highlight
     * never stops the step.
     */
    public void hilitebr(WebDriver webDriver,WebElement element) throws InterruptedException {
        try {
            JavascriptExecutor js = (JavascriptExecutor) webDriver;

            js.executeScript(
                    "arguments[0].setAttribute('style',(arguments[0].getAttribute('style') || '') + ';background: #FFFF00 !important; border: 2px solid #FFA000 !important; color: #000000 !important;');",
                    element);
        }
        catch(Exception e)
        {

        }
    }



}
