/*
 * Links scenario runs to the database, the browser and the HTML report. init_execution loads the
 * configuration into the static prop, opens the database connection, and returns RUNCHART rows
 * chosen by tag and executor. get_scenario_steps and get_api_steps return the steps and API rows
 * for each scenario. get_scenario_steps also records the dataset id in static state, and the
 * run-time data methods read it later, so it has to run before them. insert_extCustomer uses the
 * second connection, dbRepository.conn2, to add a customer row built from run data, caller values
 * and generated address fields. launchBrowser and create_new_report set up the WebDriver and an
 * Extent report.
 */
package reusableLibrary;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;
import com.github.javafaker.Faker;
import com.github.javafaker.service.FakeValuesService;
import com.github.javafaker.service.RandomService;

import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

import org.openqa.selenium.WebDriver;

public class generic_library 
{
	public static String scenario_name;
	public static String scenario_desc;
	/**
	 * Set only by get_scenario_steps and used as the DATASET_ID filter for every RUN_TIME_DATA
	 * read and write; until that method runs it is null.
	 */
	private static String dataSetID; 

	/**
	 * Refreshed from driverTest.executedBy at the start of each run-data method; init_execution
	 * and prepare_testbatch use their own parameter of the same name instead.
	 */
	private static String executedBy;
	public static String exeDay;
	public static int stepCnt;
	public static String stepDesc;
	util utilLib = new util();
	

	public static ExtentTest scenarioTest;
	private static configReader configReader;
	public static Properties prop;
	private driverFactory driverFactory;
	public WebDriver driver;
	public ExtentSparkReporter sparkReport;
	public ExtentReports testReport;
	

	
//================================================================================================================================//	
	
	public static ResultSet init_execution(String tag, String executedBy) throws IOException 
	{
		//Loading config file configuration and storing in the configReader.prop object
		configReader = new configReader();
		//configReader object contains all the values from config file due to prop = configReader.init_prop();
		prop = configReader.init_prop();
		
		ResultSet exe_bat_rs = null;
		dbRepository dbConnect = new dbRepository();
		System.out.println("startup - creating DB connection");
		dbConnect.init_dbConnection(prop);

		exe_bat_rs = prepare_testbatch(tag, executedBy); //tag is telling the scenario should execute or not.

		try 
		{
			// The scroll-insensitive cursor allows last() and getRow() to count the selected
			// scenarios without reading them one by one.
			exe_bat_rs.last();
			int rCnt = exe_bat_rs.getRow();
			if(rCnt > 0)
			{
				// The report folder is cleaned only when at least one scenario is selected, so a
				// run with no matches leaves earlier reports in place.
				driverTest.reportFolderCleanup();
				System.out.println("TOTAL NO.OF SCENARIOS SELECTED FOR EXECUTION : "+rCnt);
			}
			// This leaves the cursor on the first row rather than before it, so a caller should
			// read the current row before calling next().
			exe_bat_rs.first();
		} 
		catch (SQLException e) 
		{
			// A failure here is only printed, and the result set is still returned to the caller.
			e.printStackTrace();
		}
		return exe_bat_rs; // This has collection of execution sceanrios to be stored and used.		
	}

//================================================================================================================================//
	
	public static ResultSet prepare_testbatch(String tag, String executedBy) 
	{
		PreparedStatement st = null;
		
		/*
		 * ORDER BY clause:
		 * This is used to specify the order in which the result set should be returned.
		 * Syntax: ORDER BY <columnName>
		 * For example: ORDER BY scenario
		 * Syntax for descending order: ORDER BY <columnName> DESC
		 */
		
		/*
		 * WHERE clause:
		 * This clause is used to specify the conditions that must be met by the rows being selected.
		 * Syntax: WHERE <conditions>
		 */
		
		String sce_exe_lst = "select * from RUNCHART where EXECUTE = 'Y' " + 
				 "and EXECUTED_BY = ? " + 
				 "and TAG LIKE ? " +
				 "ORDER BY EXECUTION_SEQUENCE"; //ORDER BY is applicable for resultset construction/structure
		try 
		{
			// The scroll-insensitive type is what lets init_execution call last() and first() on
			// the result.
			st = dbRepository.conn.prepareStatement(sce_exe_lst, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			st.setString(1, executedBy);
			// The tag is wrapped in wildcards, so "smoke" also matches a TAG value such as
			// "smoke,regression".
			st.setString(2, "%" + tag + "%");
		} 
		catch (SQLException e1) 
		{
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
		
		ResultSet rs = null;
		try 
		{
			rs = st.executeQuery();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return rs;
	}

//================================================================================================================================//
	
	public ResultSet get_scenario_steps(String sce_id, String ds_id, String module, String executionDay) 
	{
		PreparedStatement st = null;
		// Stored statically because the run-data methods take no dataset argument and filter on
		// this value.
		dataSetID = ds_id; // Reassigning the variable to static variable
		exeDay = executionDay;
		// ds_id is added as a column name, so the chosen dataset column is returned next to the
		// step fields; JDBC placeholders bind only values, not column names. Steps marked
		// SKIP_STEP='Y' are left out, and the rest come back in function, subfunction, iteration
		// and step order.
		String sce_exe_lst = "SELECT SCN_ID,"
				+ " FUNC_NAME,"
				+ " SUBFUNC_NAME, "
				+ "STEP_ID,"
				+ " STEP_DESCRIPTION, "
				+ "SCREEN_NAME,"
				+ " FIELD_NAME,"
				+ " KEYWORD, "
				+ "TYPE,"
				+ " LOCATOR, "
				+ "SKIP_STEP, "
				+ "SKIP_SS,"
				+ " HARD_ASSERT,"
				+ ds_id 
				+ " FROM SCN_STEPS_AUTOMATION WHERE SCN_ID = ?"
				+ " AND SKIP_STEP='N' ORDER BY SCN_ID ASC, FUNC_SEQUENCE ASC, SUBFUNC_SEQUENCE ASC,"
				+ " ITERATION ASC, ITERATION_SEQUENCE ASC, STEP_ID ASC";
		try 
		{
			st = dbRepository.conn.prepareStatement(sce_exe_lst, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			st.setString(1, sce_id);
		} 
		catch (SQLException e1) 
		{
			e1.printStackTrace();
		}
		
		ResultSet rs = null;
		try 
		{
			rs = st.executeQuery();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return rs;
	}

//================================================================================================================================//
	
	public ResultSet get_api_steps(String sce_id, String step_id) 
	{
		PreparedStatement st = null;
		// Returns every API row for one step of one scenario.
		String sce_exe_lst = "select * from API where SCN_ID = ? and STEP_ID = ?";
		try 
		{
			st = dbRepository.conn.prepareStatement(sce_exe_lst, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			st.setString(1, sce_id);
			st.setString(2, step_id);
		} 
		catch (SQLException e1) 
		{
			e1.printStackTrace();
		}
		
		ResultSet rs = null;
		try 
		{
			rs = st.executeQuery();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return rs;
	}

//================================================================================================================================//
	
	@SneakyThrows
	public void insert_run_data(String scn_id, String variable_name, String data) {
		 // The four columns together act as the key: a count above zero means the value is updated
		 // in place, and zero means a new row is inserted. A variable name therefore keeps one
		 // value for each scenario, executor and dataset.
		 String selectQuery = "SELECT COUNT(*) FROM RUN_TIME_DATA WHERE SCN_ID = ? AND VARIABLE_NAME = ? AND EXECUTED_BY = ? AND DATASET_ID = ?";
	     String insertQuery = "INSERT INTO RUN_TIME_DATA (SCN_ID, VARIABLE_NAME, DATA, EXECUTED_BY, DATASET_ID) VALUES (?, ?, ?, ?, ?)";
	     String updateQuery = "UPDATE RUN_TIME_DATA SET DATA = ? WHERE SCN_ID = ? AND VARIABLE_NAME = ? AND EXECUTED_BY = ? AND DATASET_ID = ?";
		executedBy = driverTest.executedBy;
	        // Both write statements are prepared up front, though only one of them runs.
	        try (PreparedStatement selectStatement = dbRepository.conn.prepareStatement(selectQuery);
	        		PreparedStatement insertStatement = dbRepository.conn.prepareStatement(insertQuery);
	        		PreparedStatement updateStatement = dbRepository.conn.prepareStatement(updateQuery)) {
	        
	        		// Check if (SCN_ID + VARIABLE_NAME + EXECUTED_BY + DATASET_ID) combination exists
	        		selectStatement.setString(1, scn_id);
	        		selectStatement.setString(2, variable_name);
	        		selectStatement.setString(3, executedBy);
	        		selectStatement.setString(4, dataSetID);
	        		ResultSet resultSet = selectStatement.executeQuery();

		            if (resultSet.next() && resultSet.getInt(1) > 0) 
		            {
		            		// Combination exists, update data value
		            		updateStatement.setString(1, data.trim()); 
		            		updateStatement.setString(2, scn_id); 
		            		updateStatement.setString(3, variable_name); 
		            		updateStatement.setString(4, executedBy);
		            		updateStatement.setString(5, dataSetID);
		            		updateStatement.executeUpdate();
		            } else 
		            {
		            		// Combination does not exist, insert a new record
		            		insertStatement.setString(1, scn_id);
		            		insertStatement.setString(2, variable_name);
		            		insertStatement.setString(3, data.trim());
		            		insertStatement.setString(4, executedBy);
		            		insertStatement.setString(5, dataSetID);
		            		insertStatement.executeUpdate();
		            }
	        } catch (SQLException e) 
	        {
	            e.printStackTrace();
	            // The checked SQLException is rethrown without being declared, which @SneakyThrows
	            // permits.
	            throw e;
	        }
	    }

//======================
	
	  @SneakyThrows
	  public String insert_extCustomer(String sce_id, List<String> variableValues) throws SQLException {
		  
		  //Reloading the config properties for insert_extCustomer.
			configReader = new configReader();
			// Reloads the configuration so prop and configReader are set even if init_execution
			// has not run in this instance.
			prop = configReader.init_prop();
			String successQuery = "Fail";
			
			// Only "brdate" is read from the returned map; it must be present and look like
			// "October 14, 2019", or parsing fails.
			Map<String, String> runData = get_run_data(sce_id);
		
		 	DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("MMMM d, yyyy");
		    DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		    String dCustNo, dCustType, dCustName, dCustShortName;
		    String brDate;
		    
			// Callers must pass at least four values in this order: customer number, type, name
			// and short name.
			dCustNo = variableValues.get(0);
			dCustType = variableValues.get(1);
			dCustName = variableValues.get(2);
			dCustShortName = variableValues.get(3);
			brDate = runData.get("brdate");
			if (dCustType.toUpperCase().equals("CORPORATE")) {
				dCustType = "C";
			} else if (dCustType.toUpperCase().equals("INDIVIDUAL")) {
				dCustType = "I";
			} else if (dCustType.toUpperCase().equals("BANKS")) {
				dCustType = "B";
			}
			LocalDate localDate = LocalDate.parse(brDate, inputFormatter);
		    // For example, "October 14, 2019" becomes "2019-10-14", which is the form Date.valueOf
		    // needs below.
		    String formattedDate = localDate.format(outputFormatter);
		    String userId = configReader.prop.getProperty("elcm_userId").toString();
		    Locale indiaLocale = new Locale("en-IND");
		    Faker faker = new Faker(indiaLocale);
		    FakeValuesService fakeValuesService = new FakeValuesService(indiaLocale, new RandomService());
		    String streetAddress = faker.address().streetAddress();
		    String secondaryAddress = faker.address().secondaryAddress();	    
		   String city = faker.address().city();
		     String state = faker.address().state();
		   // The pincode is always six random digits, produced from the regular expression.
		   String postalCode = fakeValuesService.regexify("[0-9]{6}");
		    
			
			//Recreating the connection for safer side
			if (dbRepository.conn2 == null || dbRepository.conn2.isClosed()) 
			{
				dbRepository.init_elcmDbConnection(prop);
			}
		  // Check if customer already exists in the table
		    if (customerExistsInTable(dCustNo)) {
		        System.out.println("Warning: Customer already exists. Insertion skipped.");
		        // An existing CUSTOMER_NO means nothing is inserted and "Warning" is returned
		        // instead of "Success" or "Fail".
		        return "Warning";
		    }
		  String query = "INSERT INTO STZM_CORE_CUSTOMER (SOURCE_SYSTEM, SOURCE_SYSTEM_CUST_NO, CUSTOMER_NO, HOST_CODE, CUSTOMER_TYPE, "
		    		+ "CUSTOMER_NAME1, SHORT_NAME, ADDRESS_LINE1, ADDRESS_LINE2, ADDRESS_LINE3, "
		    		+ "ADDRESS_LINE4, PINCODE, COUNTRY, LANGUAGE, NATIONALITY, DECEASED, FROZEN, "
		    		+ "WHEREABOUTS_UNKNOWN, RM_ID, SANCTIONS_CHECKS_REQUIRED, "
		    		+ "RECORD_STAT, AUTH_STAT, MOD_NO, MAKER_ID, MAKER_DT_STAMP, CHECKER_ID, "
		    		+ "CHECKER_DT_STAMP, ONCE_AUTH, ACCESS_GROUP, IS_FORGOTTEN, STAFF) "
		    		+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	        try (PreparedStatement statement = dbRepository.conn2.prepareStatement(query)) {
	            
		     // Only the customer number, type, names, address fields, user id and dates vary;
		     // every other column gets a fixed value.
		     statement.setString(1, "ELCM"); // SOURCE_SYSTEM
		    statement.setString(2, dCustNo); // SOURCE_SYSTEM_CUST_NO
		   statement.setString(3, dCustNo); // CUSTOMER_NO
		   statement.setString(4, "HOST1"); // HOST_CODE
	       statement.setString(5, dCustType); // CUSTOMER_TYPE
	       statement.setString(6, dCustName); // CUSTOMER_NAME1
	       statement.setString(7, dCustShortName); // SHORT_NAME
	       statement.setString(8, streetAddress); // ADDRESS_LINE1
	       statement.setString(9, secondaryAddress); // ADDRESS_LINE2
		   statement.setNull(10, Types.NULL); // ADDRESS_LINE3
		   statement.setString(11, city); // ADDRESS_LINE4
		   statement.setString(12, postalCode); // PINCODE
		   statement.setString(13, "IN"); // COUNTRY
		   statement.setString(14, "ENG"); // LANGUAGE
		   statement.setString(15, "IN"); // NATIONALITY
		   statement.setString(16, "N"); // DECEASED
		   statement.setString(17, "N"); // FROZEN
		   statement.setString(18, "N"); // WHEREABOUTS_UNKNOWN
	       statement.setNull(19, Types.NULL); // RM_ID
	       statement.setString(20, "N"); // SANCTIONS_CHECKS_REQUIRED
		   statement.setString(21, "O"); // RECORD_STAT
		   statement.setString(22, "A"); // AUTH_STAT
		   statement.setInt(23, 1); // MOD_NO
		   statement.setString(24, userId); // MAKER_ID
		   // The branch date from run data is used as the maker timestamp and, below, as the
		   // checker timestamp.
		   statement.setDate(25, Date.valueOf(formattedDate)); // MAKER_DT_STAMP
		   statement.setString(26, userId); // CHECKER_ID
		   statement.setDate(27, Date.valueOf(formattedDate)); // CHECKER_DT_STAMP
		   statement.setString(28, "Y"); // ONCE_AUTH
           statement.setNull(29, Types.NULL); // ACCESS_GROUP
		   statement.setString(30, "N"); // IS_FORGOTTEN
		   statement.setString(31, "N"); // STAFF
		   System.out.println("SQL: " + statement);
	            // Execute the query
	            int rowsInserted = statement.executeUpdate();
	            if (rowsInserted > 0) {
                    successQuery = "Success";
	                 System.out.println("External customer - "+ dCustNo +" is inserted successfully.");
	            }
	        } 
	        catch (SQLException e) 
	        {
	        	// A failed insert is printed and not rethrown, so the method returns "Fail".
	        	e.printStackTrace();
	        } 
	          return successQuery;    
	    }
	  
	@SneakyThrows
	private boolean customerExistsInTable(String dCustNo) throws SQLException {
	    boolean exists = false;
	    // Checks only CUSTOMER_NO on the second connection, which insert_extCustomer opens before
	    // calling this method.
	    String query = "SELECT COUNT(*) FROM STZM_CORE_CUSTOMER WHERE CUSTOMER_NO = ?";
	    try (PreparedStatement statement = dbRepository.conn2.prepareStatement(query)) 
	    {
	        statement.setString(1, dCustNo);
	        ResultSet resultSet = statement.executeQuery();
	        // COUNT(*) always returns exactly one row, so the count alone decides the result.
	        if (resultSet.next()) {
	            int count = resultSet.getInt(1);
	            exists = count > 0;
	        }
	    }
	     
	    catch (SQLException e) 
        {
		      e.printStackTrace();
		      throw e;
	    }
	   return exists;
	}

//================================================================================================================================//	
	 
	 public Map<String, String> get_run_data(String sce_id) {
	        Map<String, String> variableValues = new HashMap<>();
		  
		  
		  PreparedStatement st = null;
		  executedBy = driverTest.executedBy;
		  System.out.println("Inside get_run_data :"+executedBy + " - "+dataSetID);
		  // Returns every variable stored for this scenario, executor and dataset; the map is
		  // empty when no rows match.
		  String sce_exe_lst = "select * from RUN_TIME_DATA where SCN_ID = ? AND EXECUTED_BY = ? AND DATASET_ID = ?";
		  try 
		  {
			  st = dbRepository.conn.prepareStatement(sce_exe_lst, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			  st.setString(1, sce_id);
			  st.setString(2, executedBy);
			  st.setString(3, dataSetID);
		  } catch (SQLException e1) 
		  {
			  e1.printStackTrace();
			  throw new RuntimeException(e1);
		  }
		  ResultSet rs = null;
		  
		  
		
		  try 
		  {
			  rs = st.executeQuery();
			  //Storing data into Map object
              while (rs.next()) {
                 
                  String variableName = rs.getString("VARIABLE_NAME");
                  String variableValue = rs.getString("DATA");
                  // Store the data in the map
                  variableValues.put(variableName, variableValue);
              }
              // Closing the statement also closes its result set.
              st.close();
			  
		  } 
		  
		  catch (SQLException e) 
		  {
			  e.printStackTrace();
			  throw new RuntimeException(e);
		  }
		return variableValues;
	}
	 
	 public ResultSet select_run_data(String sce_id, String var_name) 
		{
			PreparedStatement st = null;
			executedBy = driverTest.executedBy;
			System.out.println("Inside get_run_data :"+executedBy + " - "+dataSetID);
			// Returns an open result set with at most one DATA value per stored key, positioned
			// before its first row; the caller must call next() before reading.
			String exec = "SELECT DATA FROM RUN_TIME_DATA "
					+ "WHERE SCN_ID = ? AND VARIABLE_NAME = ? AND EXECUTED_BY = ? AND DATASET_ID = ?";
			try 
			{
				st = dbRepository.conn.prepareStatement(exec, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				st.setString(1, sce_id);
				st.setString(2, var_name);
				st.setString(3, executedBy);
				st.setString(4, dataSetID);
			} 
			catch (SQLException e1) 
			{
				e1.printStackTrace();
			}
			
			ResultSet rs = null;
			try 
			{
				rs = st.executeQuery();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			return rs;
		}
	  

	  
//================================================================================================================================//	
	  
	  public ResultSet select_common_data(String var_name) 
		{
			PreparedStatement st = null;
			// Common data is looked up by variable name alone, with no scenario, executor or
			// dataset filter.
			String exec = "SELECT DATA FROM COMMON_DATA "
					+ "WHERE VARIABLE_NAME = ?";
			try 
			{
				st = dbRepository.conn.prepareStatement(exec, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				st.setString(1, var_name);
			} 
			catch (SQLException e1) 
			{
				e1.printStackTrace();
			}
			
			ResultSet rs = null;
			try 
			{
				rs = st.executeQuery();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			return rs;
		}

	  
//================================================================================================================================//	  
	public WebDriver launch_Browser() {
		
		return launchBrowser();
	}
	
	public WebDriver launchBrowser() 
	{
		// Relies on configReader having been loaded by init_execution or insert_extCustomer; the
		// browser property names the driver that driverFactory creates.
		String browserName = configReader.prop.getProperty("browser");
		driverFactory = new driverFactory();
		return driverFactory.init_driver(browserName);
	}
	
	public void quitBrowser(WebDriver driver) 
	{
		// Quits the driver passed in, not the driver field.
		driver.quit();
	}

	public ExtentReports create_new_report() {
		testReport = new ExtentReports();
		String basePath = System.getProperty("user.dir");
		long timeStmp = Instant.now().getEpochSecond();
		// The file name uses epoch seconds, so each call writes a new report in
		// logs/Scenario_Wise_Reports under the working directory, unless two calls happen in the
		// same second.
		sparkReport= new ExtentSparkReporter(basePath + "/logs/Scenario_Wise_Reports/testReport_" + timeStmp + ".html");
		
		testReport.attachReporter(sparkReport);
		return testReport;
	}

}
