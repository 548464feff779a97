/*
 * Parses a sample page_home event that has a user id and null oid, and prints the statements.
 */
package net.velrelio.metel.message.parser;

import java.util.List;

public class Main {

    public static void main(String[] args) {
        String log = "{\"evnt\":\"page_home\",\"time\":1553829902953,\"userId\":\"user0001\",\"oid\":null}";

        List<String> parse = LogParser.Parse(log);
        System.out.println(parse);
    }

}
