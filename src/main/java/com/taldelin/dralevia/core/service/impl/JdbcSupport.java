/*
 * Shared JDBC layer for the service implementations: each helper wraps its statement work in a
 * Work callback and passes it to execute, which runs it under Datastore.LOCK on
 * Datastore.connection(). If a SQLException's message says the session or connection is closed,
 * execute invalidates the connection and runs the same work once more. Any other failure, or a
 * failure of that second run, becomes a DatastoreException. query, update and insert bind their
 * parameters through bind. The remaining static helpers convert column values and build id lists
 * and WHERE clauses as text.
 */
package com.taldelin.dralevia.core.service.impl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small JDBC helpers the service implementations share. Every call runs on the connection of
 * {@link Datastore} while holding its lock; values are bound as statement parameters. A call whose
 * session was closed by a SHUTDOWN from a SqlTool script is retried once on a new connection.
 */
abstract class JdbcSupport {

    /** Maps the current row of a result set to an object. */
    interface RowMapper<T> {
        /**
         * Called once per row while the result set is already positioned on that row; it must not
         * call next() itself, or query's loop would skip rows.
         */
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * A unit of statement work that receives the current connection; execute may run it a second
     * time on a new connection, so it must build everything it needs from the connection it is
     * given.
     */
    private interface Work<T> {
        T run(Connection c) throws SQLException;
    }

    /**
     * Returns whatever the work returns and turns every SQLException into the unchecked
     * DatastoreException, keeping the message.
     */
    private static <T> T execute(Work<T> work) {
        // The lock is held across both attempts, so no other thread can use the shared connection
        // in between, and insert's INSERT and CALL IDENTITY() run in one critical section.
        synchronized (Datastore.LOCK) {
            try {
                return work.run(Datastore.connection());
            } catch (SQLException e) {
                // Only a closed session or connection is retried; any other SQL error fails at
                // once.
                if (!isSessionClosed(e)) {
                    throw new DatastoreException(e.getMessage(), e);
                }
                // Drops the closed connection before the single retry; if the retry also fails, it
                // is wrapped and there is no further attempt.
                Datastore.invalidate();
                try {
                    return work.run(Datastore.connection());
                } catch (SQLException e2) {
                    throw new DatastoreException(e2.getMessage(), e2);
                }
            }
        }
    }

    /**
     * Checks the message text only, so a closed connection reported in other words is not retried;
     * a null message counts as not closed.
     */
    private static boolean isSessionClosed(SQLException e) {
        String m = e.getMessage();
        return m != null && (m.contains("Session is closed") || m.contains("Connection is closed"));
    }

    /**
     * Parameters bind to 1-based positions in array order; for example {true, MediaType.AUDIO,
     * null} binds 1, "AUDIO" and a VARCHAR NULL to positions 1 to 3. Booleans become 1/0 to match
     * getFlag, and enums are bound by name() so mediaType can parse them back.
     */
    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else if (p instanceof Boolean) {
                ps.setInt(i + 1, ((Boolean) p).booleanValue() ? 1 : 0);
            } else if (p instanceof Enum) {
                ps.setString(i + 1, ((Enum<?>) p).name());
            } else if (p instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) p);
            } else {
                ps.setObject(i + 1, p);
            }
        }
    }

    /**
     * Maps every row into a new list, so no rows gives an empty list, never null; the prepared
     * statement is closed in the finally block even when binding or mapping throws.
     */
    static <T> List<T> query(final String sql, final RowMapper<T> mapper, final Object... params) {
        return execute(new Work<List<T>>() {
            public List<T> run(Connection c) throws SQLException {
                PreparedStatement ps = c.prepareStatement(sql);
                try {
                    bind(ps, params);
                    ResultSet rs = ps.executeQuery();
                    List<T> result = new ArrayList<T>();
                    while (rs.next()) {
                        result.add(mapper.map(rs));
                    }
                    rs.close();
                    return result;
                } finally {
                    ps.close();
                }
            }
        });
    }

    /**
     * Maps all rows and returns the first, so the SQL should order the rows when several can
     * match; returns null both for no rows and when the mapper returns null for the first row, as
     * LONG does for NULL.
     */
    static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
        List<T> list = query(sql, mapper, params);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads column 1; wasNull() tells an SQL NULL apart from a real 0, which getLong alone reports
     * the same way.
     */
    static final RowMapper<Long> LONG = new RowMapper<Long>() {
        public Long map(ResultSet rs) throws SQLException {
            long v = rs.getLong(1);
            return rs.wasNull() ? null : Long.valueOf(v);
        }
    };

    static final RowMapper<String> STRING = new RowMapper<String>() {
        public String map(ResultSet rs) throws SQLException {
            return rs.getString(1);
        }
    };

    /**
     * Keys are column names, not labels, upper-cased and kept in column order; if two columns
     * share a name, the later value replaces the earlier one under the same key.
     */
    static final RowMapper<Map<String, Object>> MAP = new RowMapper<Map<String, Object>>() {
        public Map<String, Object> map(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.put(md.getColumnName(i).toUpperCase(), rs.getObject(i));
            }
            return row;
        }
    };

    /** The ids the query returns, in order. */
    static List<Long> queryIds(String sql, Object... params) {
        // LONG turns NULL ids into null entries; List.remove(Object) takes out the first such
        // entry.
        List<Long> ids = query(sql, LONG, params);
        ids.remove(null);
        return ids;
    }

    /** The first column of the first row as a long, 0 when there is none or it is NULL. */
    static long queryLong(String sql, Object... params) {
        // For example, SELECT MAX(ID) on an empty table returns one row holding NULL, which LONG
        // maps to null and this method returns as 0.
        Long v = queryOne(sql, LONG, params);
        return v == null ? 0L : v.longValue();
    }

    /**
     * Returns the affected row count from executeUpdate.
     */
    static int update(final String sql, final Object... params) {
        return execute(new Work<Integer>() {
            public Integer run(Connection c) throws SQLException {
                PreparedStatement ps = c.prepareStatement(sql);
                try {
                    bind(ps, params);
                    return Integer.valueOf(ps.executeUpdate());
                } finally {
                    ps.close();
                }
            }
        }).intValue();
    }

    /** Runs an INSERT into a table with an IDENTITY column and returns the generated id. */
    static Long insert(final String sql, final Object... params) {
        // The INSERT's statement is closed before the identity is read on the same connection;
        // both run inside execute's lock, so no other call on this connection can run between
        // them.
        return execute(new Work<Long>() {
            public Long run(Connection c) throws SQLException {
                PreparedStatement ps = c.prepareStatement(sql);
                try {
                    bind(ps, params);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
                Statement s = c.createStatement();
                try {
                    // IDENTITY() gives the identity value this session generated last, which is
                    // why it must follow the INSERT on the same connection.
                    ResultSet rs = s.executeQuery("CALL IDENTITY()");
                    rs.next();
                    return Long.valueOf(rs.getLong(1));
                } finally {
                    s.close();
                }
            }
        });
    }

    /** Runs SQL text as it is (one or more statements); for scripts the callers composed. */
    static void executeScript(final String sql) {
        // Runs the text through a plain Statement with no parameters, so every value in it has to
        // be composed by the caller; returns null only to satisfy Work.
        execute(new Work<Object>() {
            public Object run(Connection c) throws SQLException {
                Statement s = c.createStatement();
                try {
                    s.execute(sql);
                } finally {
                    s.close();
                }
                return null;
            }
        });
    }

    /**
     * Runs the check on the locked shared connection through Datastore.tableExists, with the same
     * closed-session retry as the other helpers.
     */
    static boolean tableExists(final String table) {
        return execute(new Work<Boolean>() {
            public Boolean run(Connection c) throws SQLException {
                return Boolean.valueOf(Datastore.tableExists(c, table));
            }
        }).booleanValue();
    }

    // ---- result helpers

    static Long getLong(ResultSet rs, String column) throws SQLException {
        // Reads by column name; returns null for an SQL NULL instead of the 0 that getLong
        // reports.
        long v = rs.getLong(column);
        return rs.wasNull() ? null : Long.valueOf(v);
    }

    static Integer getInt(ResultSet rs, String column) throws SQLException {
        int v = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(v);
    }

    /**
     * Reads the 1/0 that bind writes for Booleans; NULL reads as 0 and so gives false.
     */
    static boolean getFlag(ResultSet rs, String column) throws SQLException {
        return rs.getInt(column) != 0;
    }

    /**
     * Numbers are truncated through longValue(), so 3.9 becomes 3; anything else is parsed from
     * its trimmed text, so " 42 " gives 42, blank text gives null and other text throws
     * NumberFormatException.
     */
    static Long toLong(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            return Long.valueOf(((Number) o).longValue());
        }
        String s = o.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }

    /**
     * A non-BigDecimal is parsed from its toString(), so a Double 0.1 becomes 0.1 exactly as
     * printed; text that is not a number throws NumberFormatException.
     */
    static BigDecimal toDecimal(Object o) {
        if (o == null) {
            return null;
        }
        return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString());
    }

    /** A comma separated list of ids (digits only), or null when it holds none. */
    static String idList(String ids) {
        // Keeps only parts that are an optional minus followed by digits, so the result can be
        // placed inside an IN (...) list; for example " 3, x, -7,,12" gives "3,-7,12", and input
        // with no such part gives null.
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String p = part.trim();
            if (p.isEmpty() || !p.matches("-?\\d+")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** A condition the caller composed: an SQL WHERE clause, or empty. */
    static String where(String condition) {
        // Only trims and pads the text with spaces; it does not check it, and null gives an empty
        // string.
        return condition == null ? "" : " " + condition.trim() + " ";
    }

    /** Adds a restriction to a caller's WHERE clause (which may be empty). */
    static String whereAnd(String condition, String restriction) {
        String c = condition == null ? "" : condition.trim();
        // A leading WHERE is removed, ignoring case, before the restriction is added; for example
        // "where A=1" with "B=2" gives " WHERE (A=1) AND B=2 ", and null or empty gives " WHERE
        // B=2 ".
        if (c.regionMatches(true, 0, "WHERE", 0, 5)) {
            c = c.substring(5).trim();
        }
        if (c.isEmpty()) {
            return " WHERE " + restriction + " ";
        }
        return " WHERE (" + c + ") AND " + restriction + " ";
    }
}
