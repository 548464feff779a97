package net.velrelio.metel.api;

import lombok.Data;

/**
 * Lombok generates the getters and setters that JDBCUtil and the callers use.
 */
@Data
public class DBModel {
    /**
     * JDBC url, e.g. jdbc:mysql://localhost:3306/metel
     */
    String url;

    String user;

    String password;
}
