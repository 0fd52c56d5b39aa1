/*
 * Loads testConfig.properties from the working directory into the static prop, which other classes
 * such as driverFactory read directly, so init_prop must run before them. A private helper can
 * also write that file from a comma-separated key=value string.
 */
package reusableLibrary;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class configReader {

	public static Properties prop;
	private String baseDir;

	// Read property file command
	public Properties init_prop() {
		// Each call puts a fresh Properties into prop, so earlier values are dropped rather than
		// merged.
		prop = new Properties();

		try {
			baseDir = System.getProperty("user.dir");
			FileInputStream ip = new FileInputStream(baseDir + "/testConfig.properties");
			prop.load(ip);
			ip.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		return prop;
	}

	// Create property file from comma-separated key=value pairs
	private static void generatePropertyFile(String argsvalue) {
		String exe_param = argsvalue;
		Properties properties = new Properties();
		// Specify the output file path
		try (OutputStream outputStream = new FileOutputStream(System.getProperty("user.dir") + "/testConfig.properties")) {
			String proparr[] = exe_param.split(",");
			for (int plp = 0; plp < proparr.length; plp++) {
				// Each pair is split on "=": "a=1,b=2" stores a=1 and b=2. A pair without "="
				// throws ArrayIndexOutOfBoundsException, and any text after a second "=" is
				// dropped.
				properties.setProperty(proparr[plp].split("=")[0], proparr[plp].split("=")[1]);
			}
			// Save the properties to the file
			properties.store(outputStream, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
