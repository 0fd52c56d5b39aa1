/*
 * Starts a local Selenium WebDriver for a browser key and applies common setup: cookies are
 * cleared, the window is maximized, and the page-load and implicit waits are set in seconds. Both
 * wait values are read from configReader.prop when the object is constructed, so init_prop must
 * have been called first or construction fails.
 */
package reusableLibrary;

import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;

public class driverFactory {
	public WebDriver tlDriver;
	/**
	 * A missing or non-numeric value makes parseInt throw NumberFormatException. A value of 30
	 * gives a 30-second timeout.
	 */
	private int pageloadtimeout = Integer.parseInt(configReader.prop.getProperty("pageLoadTimeout"));
	private int implicitlywait = Integer.parseInt(configReader.prop.getProperty("implicitlyWait"));

	// Open browser based on parameter passed.
	public WebDriver init_driver(String browser) {

		System.out.println("Selected browser is " + browser);
		// switch case to open defined browser
		switch (browser) {
		case "chrome":
			ChromeOptions options = new ChromeOptions();
			options.setAcceptInsecureCerts(true);
			// Allow remote origins for the DevTools connection
			options.addArguments("--remote-allow-origins=*");
			System.setProperty("webdriver.chrome.driver", "./web_drivers/chromedriver.exe");
			tlDriver = new ChromeDriver(options);
			break;
		case "firefox":
			System.setProperty("webdriver.gecko.driver", "./web_drivers/geckodriver.exe");
			tlDriver = new FirefoxDriver();
			break;
		case "ie":
			System.setProperty("webdriver.ie.driver", "./web_drivers/IEDriverServer.exe");
			tlDriver = new InternetExplorerDriver();
			break;
		case "edge":
			System.setProperty("webdriver.edge.driver", "./web_drivers/msedgedriver.exe");
			tlDriver = new EdgeDriver();
			break;
		default:
			// Unlike the "chrome" case, this branch adds no --remote-allow-origins argument.
			ChromeOptions opt = new ChromeOptions();
			opt.setAcceptInsecureCerts(true);
			System.setProperty("webdriver.chrome.driver", "./web_drivers/chromedriver.exe");
			tlDriver = new ChromeDriver(opt);
		}
		tlDriver.manage().deleteAllCookies();
		tlDriver.manage().window().maximize();
		tlDriver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(pageloadtimeout));
		tlDriver.manage().timeouts().implicitlyWait(Duration.ofSeconds(implicitlywait));
		tlDriver.manage().timeouts().getPageLoadTimeout();

		return tlDriver;

	}
}
