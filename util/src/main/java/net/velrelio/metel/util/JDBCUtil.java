/*
 * Opens a DriverManager connection from a DBModel into a shared static field. On failure it logs
 * the error and returns the field's earlier value.
 */
package net.velrelio.metel.util;

import java.sql.Connection;
import java.sql.DriverManager;

import net.velrelio.metel.api.DBModel;

public class JDBCUtil {

	public static Connection connection;

	public static Connection getConnection(DBModel model) {
		try {
			connection = DriverManager.getConnection(model.getUrl(), model.getUser(), model.getPassword());
		} catch (Exception e) {
			System.out.println("异常："+e);
			e.printStackTrace();
		}
		return connection;
	}

}
