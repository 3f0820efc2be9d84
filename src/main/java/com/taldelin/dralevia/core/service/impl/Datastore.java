package com.taldelin.dralevia.core.service.impl;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hsqldb.DatabaseManager;
import org.hsqldb.lib.HsqlTimer;

import com.taldelin.dralevia.ui.support.DatabaseValidator;
import com.taldelin.dralevia.ui.support.FileLocations;

/**
 * Holds the one JDBC connection of the program to the workspace database, the HSQLDB 1.8 file
 * database {@code <workspace>/data/dvodb}. The connection is opened in-process with the same URL
 * the SqlTool scripts of the UI use ({@code jdbc:hsqldb:file:<workspace>/data/dvodb}), so both share
 * one database engine in this JVM. While this connection is open, a script's {@code shutdown=true}
 * does not close the database; after a script runs {@code SHUTDOWN} the connection is reopened on
 * its next use.
 * <p>
 * A database without the DESCRIPTOR table (a new workspace) is made the program's way when the
 * connection opens: {@link DatabaseValidator#createNewDatabase()} runs the starter database script
 * of the core bundle (the schema, seed rows and starter data). The few tables the services need
 * beyond that schema (see {@link #ensureServiceTables}) are created when missing.
 * <p>
 * The workspace folder is the instance location ({@link FileLocations#WORKSPACE_FOLDER_PATH});
 * the system property {@value #WORKSPACE_PROPERTY} overrides it.
 */
public final class Datastore {

    /** System property naming the workspace folder, used instead of the instance location. */
    public static final String WORKSPACE_PROPERTY = "dralevia.workspace";

    private static final String USER = "sa";
    private static final String PASSWORD = "";

    private static Connection connection;

    /**
     * Ensures the hook is registered only once per JVM. Runtime.addShutdownHook throws
     * IllegalArgumentException for a thread that is already registered, and open runs again after
     * every SHUTDOWN.
     */
    private static boolean hookAdded;

    private Datastore() {
    }

    /** The object all database work of the services synchronizes on. */
    static final Object LOCK = new Object();

    /** The workspace folder, ending in a separator. */
    public static String getWorkspacePath() {
        String path = System.getProperty(WORKSPACE_PROPERTY);
        // A blank property counts as unset.
        if (path == null || path.trim().isEmpty()) {
            return FileLocations.WORKSPACE_FOLDER_PATH;
        }
        // A relative path is resolved against the working directory. The separator is appended
        // because getUrl concatenates "data/dvodb" directly; for example, "/ws" becomes "/ws/".
        path = new File(path).getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** The JDBC URL of the workspace database, as the SqlTool scripts of the UI spell it. */
    public static String getUrl() {
        return "jdbc:hsqldb:file:" + getWorkspacePath() + "data/dvodb";
    }

    /**
     * Returns the open connection, opening it (and creating the schema of a new database) first
     * when there is none or the database was shut down by a script.
     */
    public static Connection getConnection() {
        synchronized (LOCK) {
            try {
                // isClosed alone does not notice a session ended by a script's SHUTDOWN. The CALL
                // 1 round trip in isUsable does.
                if (connection != null && isUsable(connection)) {
                    return connection;
                }
                connection = open();
                return connection;
            } catch (SQLException e) {
                throw new DatastoreException("Cannot open the database " + getUrl() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Shuts the database down (writing all changes to its files) and closes the connection; the next
     * {@link #getConnection()} opens it again.
     */
    public static void close() {
        synchronized (LOCK) {
            if (connection != null) {
                shutdown(connection);
                connection = null;
            }
        }
    }

    private static void shutdown(Connection c) {
        try {
            // SHUTDOWN is sent only to a live session; a dead one is just closed. Any SQLException
            // means there is nothing left to shut down.
            if (isUsable(c)) {
                Statement s = c.createStatement();
                try {
                    s.execute("SHUTDOWN");
                } finally {
                    s.close();
                }
            }
            c.close();
        } catch (SQLException e) {
            // the database is gone already
        }
    }

    /**
     * The database writes its log with a delay (SET WRITE_DELAY); when the program ends while the
     * connection is still open, this hook shuts the database down so the last changes reach the
     * files. A database a script shut down already is left alone.
     */
    private static final Thread SHUTDOWN_HOOK = new Thread("dvodb shutdown") {
        public void run() {
            try {
                // Reads the field once, so a null check and the use see the same connection.
                Connection c = connection;
                if (c != null) {
                    shutdown(c);
                }
            } catch (Throwable t) {
                // the program is ending; nothing more can be done
            }
        }
    };

    /**
     * The connection for the services' own statements: opened when there is none, not checked
     * otherwise (a statement failing on a closed session is retried on a new connection).
     */
    static Connection connection() {
        synchronized (LOCK) {
            try {
                // Checks only isClosed, without the round trip of isUsable. A stale session
                // surfaces as a failing statement, and the caller then calls invalidate and
                // retries.
                if (connection == null || connection.isClosed()) {
                    connection = open();
                }
                return connection;
            } catch (SQLException e) {
                throw new DatastoreException("Cannot open the database " + getUrl() + ": " + e.getMessage(), e);
            }
        }
    }

    /** Forgets a connection whose session was closed by a SHUTDOWN from elsewhere. */
    static void invalidate() {
        synchronized (LOCK) {
            // Without closing it: the session is already gone, and the next connection() opens a
            // new one.
            connection = null;
        }
    }

    private static boolean isUsable(Connection c) {
        try {
            if (c.isClosed()) {
                return false;
            }
            Statement s = c.createStatement();
            try {
                s.execute("CALL 1");
            } finally {
                s.close();
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    private static Connection open() throws SQLException {
        try {
            // Loading the driver class registers it with DriverManager before getConnection looks
            // up the URL.
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("HSQLDB driver not found: " + e.getMessage());
        }
        File dataFolder = new File(getWorkspacePath(), "data");
        // Creates the data folder before connecting, so the database files can be created in it.
        if (!dataFolder.isDirectory()) {
            dataFolder.mkdirs();
        }
        Connection c = DriverManager.getConnection(getUrl(), USER, PASSWORD);
        if (!hookAdded) {
            Runtime.getRuntime().addShutdownHook(SHUTDOWN_HOOK);
            hookAdded = true;
        }
        // Each statement commits on its own. The services never call commit.
        c.setAutoCommit(true);
        // A missing DESCRIPTOR table is what marks a new database; an existing database never
        // reruns the starter script.
        if (!tableExists(c, "DESCRIPTOR")) {
            // The starter script's SET WRITE_DELAY shortens the delay of the new database: HSQLDB 1.8 then locks
            // the database's timer task and then the queue of its shared timer, while the timer thread locks the
            // queue and then the tasks it sorts. Holding the queue first keeps one order, so they never deadlock.
            Object timerQueue;
            try {
                // The private field is read by reflection. If the HSQLDB version lacks it, opening
                // fails with an SQLException instead of risking the deadlock.
                Field f = HsqlTimer.class.getDeclaredField("taskQueue");
                f.setAccessible(true);
                timerQueue = f.get(DatabaseManager.getTimer());
            } catch (ReflectiveOperationException e) {
                throw new SQLException("HSQLDB timer queue not found: " + e);
            }
            synchronized (timerQueue) {
                DatabaseValidator.createNewDatabase();
            }
        }
        // Runs on every open, for new and existing databases alike. Each step checks first, so
        // repeating it changes nothing.
        ensureServiceTables(c);
        return c;
    }

    static boolean tableExists(Connection c, String table) throws SQLException {
        DatabaseMetaData md = c.getMetaData();
        // Unquoted names are stored in upper case by HSQLDB, so the lookup upper-cases the name.
        ResultSet rs = md.getTables(null, null, table.toUpperCase(), null);
        try {
            return rs.next();
        } finally {
            rs.close();
        }
    }

    /**
     * Tables the services keep beside the schema of SQLToolHelper: per-descriptor states the schema
     * has no column for (uuid, external id, share and publish state, product uuid, a fractional display ordinal), the recipe view
     * history behind the smart folders, named values (counters, settings), problem pins and the
     * cloud accounts stored on this computer; MEDIA gets the columns UUID, ENTITY_ID, ENTITY_TYPE.
     */
    private static void ensureServiceTables(Connection c) throws SQLException {
        Statement s = c.createStatement();
        try {
            if (!tableExists(c, "DESCRIPTOR_STATE")) {
                s.execute("CREATE TABLE DESCRIPTOR_STATE (ID INTEGER PRIMARY KEY, UUID VARCHAR(64),"
                        + " EXTERNAL_ID VARCHAR(255), SHARE_STATE VARCHAR(10), PUBLISH_STATE VARCHAR(10),"
                        + " PRODUCT_UUID VARCHAR(64), DISPLAY_ORDINAL DOUBLE)");
                // ON DELETE CASCADE removes the state row with its descriptor, so deleting
                // DESCRIPTOR rows needs no second delete.
                s.execute("ALTER TABLE DESCRIPTOR_STATE ADD FOREIGN KEY (ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE");
            }
            if (!tableExists(c, "RECIPE_VIEW")) {
                s.execute("CREATE TABLE RECIPE_VIEW (RECIPE_ID INTEGER, VIEWED TIMESTAMP)");
                s.execute("ALTER TABLE RECIPE_VIEW ADD FOREIGN KEY (RECIPE_ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE");
            }
            if (!tableExists(c, "APP_VALUE")) {
                s.execute("CREATE TABLE APP_VALUE (NAME VARCHAR(255) PRIMARY KEY, VAL LONGVARCHAR)");
            }
            if (!tableExists(c, "PROBLEM_PIN")) {
                s.execute("CREATE TABLE PROBLEM_PIN (ID VARCHAR(255) PRIMARY KEY, NUM_FAILED_IMPORTS INTEGER DEFAULT 0,"
                        + " LINK_DEAD TINYINT DEFAULT 0)");
            }
            if (!tableExists(c, "CLOUD_ACCOUNT")) {
                s.execute("CREATE TABLE CLOUD_ACCOUNT (EMAIL_ADDRESS VARCHAR(255) PRIMARY KEY, ACCOUNT_ID VARCHAR(255),"
                        + " FIRST_NAME VARCHAR(255), MIDDLE_NAME VARCHAR(255), LAST_NAME VARCHAR(255),"
                        + " PHONE_NUMBER VARCHAR(64), AUTO_SYNC TINYINT DEFAULT 0, CURRENT_DEFAULT TINYINT DEFAULT 0,"
                        + " PROMPTED_PHONE TINYINT DEFAULT 0, EMAIL_VERIFY_DATE INTEGER DEFAULT 0)");
            }
            // Cloud sync: the credentials and sync state of an account on this computer, and the
            // records of this computer the cloud holds (uuid, local row, hash of the content sent).
            for (String column : new String[] { "PASSWORD VARCHAR(255)", "PASSWORD_SALT VARCHAR(64)",
                    "PASSWORD_HASH VARCHAR(64)", "ORIGINATING_DEVICE TINYINT DEFAULT 0", "LAST_SYNC TIMESTAMP", "ID INTEGER" }) {
                // The column name is the text before the first space; for example, "LAST_SYNC
                // TIMESTAMP" gives LAST_SYNC.
                String name = column.substring(0, column.indexOf(' '));
                if (!columnExists(c, "CLOUD_ACCOUNT", name)) {
                    s.execute("ALTER TABLE CLOUD_ACCOUNT ADD COLUMN " + column);
                }
            }
            if (!tableExists(c, "SYNC_RECORD")) {
                s.execute("CREATE TABLE SYNC_RECORD (UUID VARCHAR(64) PRIMARY KEY, KIND VARCHAR(20), LOCAL_ID INTEGER,"
                        + " HASH VARCHAR(64))");
            }
            // The .dvo and theme export/import scripts of the UI read THEME (the layout of upgraded
            // workspaces), and the start-up DatabaseValidator requires THEME and CLOUD_SYNC_LOG (and
            // reads the ID column of CLOUD_ACCOUNT, added above).
            if (!tableExists(c, "THEME")) {
                s.execute("CREATE TABLE THEME (ID INTEGER PRIMARY KEY, DISPLAY_NAME VARCHAR(255),"
                        + " DEFAULT_THEME TINYINT DEFAULT 0, THEME_SOURCE INTEGER, VISIBLE TINYINT DEFAULT 1)");
            }
            if (!tableExists(c, "CLOUD_SYNC_LOG")) {
                // CLOUD_SYNC_LOG only has to exist; this method gives it no other column.
                s.execute("CREATE TABLE CLOUD_SYNC_LOG (ID IDENTITY PRIMARY KEY)");
            }
            // The export and import scripts of the UI read MEDIA.ENTITY_ID and ENTITY_TYPE (the
            // layout of upgraded workspaces) besides MEDIA_USAGE, so MEDIA carries both.
            for (String column : new String[] { "UUID VARCHAR(36)", "ENTITY_ID INTEGER", "ENTITY_TYPE INTEGER" }) {
                String name = column.substring(0, column.indexOf(' '));
                // A database without MEDIA is left alone; the columns are added only to an
                // existing table.
                if (tableExists(c, "MEDIA") && !columnExists(c, "MEDIA", name)) {
                    s.execute("ALTER TABLE MEDIA ADD COLUMN " + column);
                }
            }
        } finally {
            s.close();
        }
    }

    static boolean columnExists(Connection c, String table, String column) throws SQLException {
        ResultSet rs = c.getMetaData().getColumns(null, null, table.toUpperCase(), column.toUpperCase());
        try {
            return rs.next();
        } finally {
            rs.close();
        }
    }
}
