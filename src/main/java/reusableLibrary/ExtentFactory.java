package reusableLibrary;

import com.aventstack.extentreports.ExtentTest;

public class ExtentFactory {

	// Single instance holding the ExtentTest of the scenario that the current thread runs
	private static ExtentFactory instance = new ExtentFactory();
	/**
	 * Each thread sees only the ExtentTest it set itself; getExtent gives null on a thread that
	 * set none.
	 */
	private ThreadLocal<ExtentTest> extent = new ThreadLocal<ExtentTest>();

	private ExtentFactory() {
	}

	public static ExtentFactory getInstance() {
		return instance;
	}

	public ExtentTest getExtent() {
		return extent.get();
	}

	public void setExtent(ExtentTest extentTestObject) {
		extent.set(extentTestObject);
	}

	public void removeExtentObject() {
		extent.remove();
	}
}
