/*
 * Stores problem pins in the PROBLEM_PIN table, reading rows through the PIN mapper and writing
 * the ID, failed-import count and dead-link flag. A null failure count is written as 0.
 * updateProblem falls back to createProblemPin when its UPDATE returns 0, so callers can pass new
 * and existing pins alike.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.taldelin.dralevia.core.model.ProblemPin;
import com.taldelin.dralevia.core.service.ProblemPinService;

/** {@link ProblemPinService} on the PROBLEM_PIN table. */
public class ProblemPinServiceImpl extends JdbcSupport implements ProblemPinService {

    /**
     * NUM_FAILED_IMPORTS is read with rs.getInt, so a SQL NULL comes back as 0 and never as a null
     * Integer.
     */
    private static final RowMapper<ProblemPin> PIN = new RowMapper<ProblemPin>() {
        public ProblemPin map(ResultSet rs) throws SQLException {
            ProblemPin p = new ProblemPin();
            p.setId(rs.getString("ID"));
            p.setNumFailedImports(Integer.valueOf(rs.getInt("NUM_FAILED_IMPORTS")));
            p.setLinkDead(getFlag(rs, "LINK_DEAD"));
            return p;
        }
    };

    public ProblemPin createProblemPin(ProblemPin problemPin) {
        update("INSERT INTO PROBLEM_PIN (ID, NUM_FAILED_IMPORTS, LINK_DEAD) VALUES (?, ?, ?)", problemPin.getId(),
                failures(problemPin), Boolean.valueOf(problemPin.isLinkDead()));
        return problemPin;
    }

    /**
     * Writes a null count as 0, matching what PIN reads back for a NULL column; a new pin with no
     * count is stored with NUM_FAILED_IMPORTS 0.
     */
    private static Integer failures(ProblemPin p) {
        return p.getNumFailedImports() == null ? Integer.valueOf(0) : p.getNumFailedImports();
    }

    public ProblemPin findProblemPinById(String id) {
        // A null id gives null without running a query.
        if (id == null) {
            return null;
        }
        return queryOne("SELECT * FROM PROBLEM_PIN WHERE ID = ?", PIN, id);
    }

    public void updateProblem(ProblemPin problemPin) {
        // A result of 0 is taken to mean no row has this ID, and the pin is then inserted with the
        // same values.
        if (update("UPDATE PROBLEM_PIN SET NUM_FAILED_IMPORTS = ?, LINK_DEAD = ? WHERE ID = ?", failures(problemPin),
                Boolean.valueOf(problemPin.isLinkDead()), problemPin.getId()) == 0) {
            createProblemPin(problemPin);
        }
    }
}
