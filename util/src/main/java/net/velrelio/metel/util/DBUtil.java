/*
 * Holds one static jOOQ MySQL context built from a connection that JDBCUtil gives for a DBModel.
 * init must run first, because checkConnection rebuilds the context from the stored model. The
 * update methods run raw SQL through that context and print exceptions instead of throwing them.
 */
package net.velrelio.metel.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.velrelio.metel.api.DBModel;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class DBUtil {

	private static DSLContext dslSrc;

	private static DBModel dbModel;

	private static DSLContext getDSL(DBModel model) {
		Connection  con = JDBCUtil.getConnection(model);
		return DSL.using(con, SQLDialect.MYSQL);
	}
	
	public static void init(DBModel model) {
		dbModel = model;
		dslSrc = getDSL(model);
	}

	public static void checkConnection() throws SQLException {
		Connection con = JDBCUtil.connection;
		// isValid takes a timeout in seconds, so a dead link is detected within five seconds.
		if (con == null || con.isClosed() || !con.isValid(5)) {
			dslSrc = getDSL(dbModel);
		}

	}

	/**
	 * 依次执行一组 SQL 语句，始终返回 -1
	 * **/
	public static int updateData(List<String> sqlList) {
		int  resultValue=-1;
			try {
				checkConnection();

				// The first failing statement skips the rest, and statements already run stay
				// executed.
				sqlList.forEach((data)-> {
					dslSrc.execute(data);
				});
			} catch (Exception e) {
				System.out.println("异常："+e);
				e.printStackTrace();
			}
			return resultValue;
		}

	public static int updateDataTest(String sql) {
		int  resultValue=-1;
		try {
			// Skips checkConnection and returns the count reported by execute, or -1 on any
			// exception.
			resultValue=dslSrc.execute(sql);
		} catch (Exception e) {
			System.out.println("异常："+e);
			e.printStackTrace();
		}
		return resultValue;
	}

}
