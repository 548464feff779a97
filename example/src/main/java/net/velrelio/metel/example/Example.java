/*
 * Sets up the database once from the metel.url, metel.user and metel.password system properties,
 * each with a local default, then handles the input line by line until the stream ends.
 */
package net.velrelio.metel.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.velrelio.metel.api.DBModel;
import net.velrelio.metel.message.parser.LogParser;
import net.velrelio.metel.util.DBUtil;

/**
 * Reads one JSON log a line from standard input, prints the statements each yields and runs them.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        DBModel model = new DBModel();
        model.setUrl(System.getProperty("metel.url", "jdbc:mysql://localhost:3306/metel"));
        model.setUser(System.getProperty("metel.user", "root"));
        model.setPassword(System.getProperty("metel.password", ""));
        DBUtil.init(model);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Each call yields the statements for one log. The count updateData returns is not
            // checked here, so a line that fails does not stop the loop.
            List<String> sqls = LogParser.Parse(line);
            System.out.println(sqls);
            DBUtil.updateData(sqls);
        }
    }

}
