/*
 * Integration tests for DBUtil against a live MySQL database, which init configures once, the same
 * way Example does. Rows are read back through the shared JDBCUtil.connection using jOOQ.
 */
package net.velrelio.metel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.velrelio.metel.api.DBModel;
import net.velrelio.metel.message.parser.LogParser;

import org.jooq.impl.DSL;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against the database of schema.sql; each run writes rows of its own user ids. */
class DBUtilTest {

    /**
     * A per-run prefix with a distinct suffix per test keeps counts separate from earlier runs and
     * from other tests.
     */
    static final String UID = "test" + System.currentTimeMillis();

    static final String BAD = "insert into no_such_table set x=1";

    @BeforeAll
    static void init() {
        DBModel model = new DBModel();
        model.setUrl(System.getProperty("metel.url", "jdbc:mysql://localhost:3306/metel"));
        model.setUser(System.getProperty("metel.user", "root"));
        model.setPassword(System.getProperty("metel.password", ""));
        DBUtil.init(model);
    }

    static List<String> parse(String evnt, String uid) {
        return LogParser.Parse("{\"evnt\":\"" + evnt + "\",\"time\":1553829902953,\"rno\":\"r1\",\"userId\":\"" + uid + "\"}");
    }

    static Object times(String table, String uid) {
        // fetchValue gives null when no row matches, which failingStatementStopsTheRest relies on.
        return DSL.using(JDBCUtil.connection).fetchValue("select times from " + table + " where user_id=?", uid);
    }

    @Test
    void updateDataCountsEachLog() {
        String uid = UID + "a";
        DBUtil.updateData(parse("detail", uid));
        DBUtil.updateData(parse("detail", uid));
        assertEquals(2, times("user_course", uid));
    }

    @Test
    void updateDataReconnectsAfterTheConnectionCloses() throws Exception {
        String uid = UID + "d";
        JDBCUtil.connection.close();
        DBUtil.updateData(parse("detail", uid));
        assertEquals(1, times("user_course", uid));
    }

    @Test
    void updateDataTestReturnsTheDriverCount() {
        // Index 1 is the user_click_count upsert, because this log carries userId but no oid.
        String upsert = parse("login", UID + "b").get(1);
        assertEquals(1, DBUtil.updateDataTest(upsert));
        // MySQL reports one affected row for a fresh insert and two when the duplicate-key update
        // changes an existing row.
        assertEquals(2, DBUtil.updateDataTest(upsert));
    }

    @Test
    void failingStatementStopsTheRest() {
        String uid = UID + "c";
        List<String> sqls = parse("detail", uid);
        // For detail with only userId, indexes 0 to 3 are total_ rows and 4 to 7 are user rows, so
        // 5 is user_course and 7 is user_subject. user_course keeps its row after the failure, and
        // user_subject never runs.
        assertEquals(-1, DBUtil.updateData(List.of(sqls.get(5), BAD, sqls.get(7))));
        assertEquals(1, times("user_course", uid));
        assertNull(times("user_subject", uid));
        assertEquals(-1, DBUtil.updateDataTest(BAD));
    }
}
