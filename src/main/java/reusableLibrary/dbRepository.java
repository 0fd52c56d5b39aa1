/*
 * Opens JDBC connections from loaded properties into two static fields that any class can share.
 * On SQLException the error is printed and the field keeps its earlier value, which is null if it
 * was never set.
 */
package reusableLibrary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class dbRepository {

	//Shared connections
	public static Connection conn=null;
	public static Connection conn2=null;
	
	public void init_dbConnection(Properties prop){
		try {
			// The three values go to getConnection as URL, user and password, in that order.
			conn = DriverManager.getConnection(prop.getProperty("dbhost"),prop.getProperty("dbname"),prop.getProperty("dbpwd"));
		} 
		catch (SQLException e) {
			System.err.println("DB Connection was unsuccessful");
			e.printStackTrace();
		}
	}
	
	public static void init_elcmDbConnection(Properties prop){
		try {
			conn2 = DriverManager.getConnection( prop.getProperty("elcm_dbhost"),prop.getProperty("elcm_dbname"),prop.getProperty("elcm_dbpwd"));
		} 
		catch (SQLException e) {
			System.err.println("ELCM DB Connection was unsuccessful");
			e.printStackTrace();
		}
	}
}
