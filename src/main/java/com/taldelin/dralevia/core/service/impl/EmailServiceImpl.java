/*
 * Keeps the address list of the EMAIL_SETUP table: inserts, updates, deletes and lists Email
 * objects. Each write derives the NAME column from the address with nameOf, so NAME always follows
 * EMAIL_ID, and updateEmail inserts when the email has no id yet.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.service.EmailService;

/** {@link EmailService} on the EMAIL_SETUP table (EMAIL_ID holds the address). */
public class EmailServiceImpl extends JdbcSupport implements EmailService {

    /**
     * Maps only ID and EMAIL_ID; the derived NAME column is not read back.
     */
    private static final RowMapper<Email> EMAIL = new RowMapper<Email>() {
        public Email map(ResultSet rs) throws SQLException {
            Email e = new Email();
            e.setId(getLong(rs, "ID"));
            e.setEmailId(rs.getString("EMAIL_ID"));
            return e;
        }
    };

    public Long addEmail(Email email) {
        // The value insert returns is set as the email's id, so a later updateEmail on the same
        // object updates instead of inserting again.
        Long id = insert("INSERT INTO EMAIL_SETUP (NAME, EMAIL_ID) VALUES (?, ?)", nameOf(email.getEmailId()),
                email.getEmailId());
        email.setId(id);
        return id;
    }

    /** The part of the address before the @, kept in the NAME column. */
    private static String nameOf(String address) {
        if (address == null) {
            return null;
        }
        int at = address.indexOf('@');
        // With no @, or an @ as the first character, the whole address becomes the name.
        return at > 0 ? address.substring(0, at) : address;
    }

    public void deleteEmail(Long id) {
        update("DELETE FROM EMAIL_SETUP WHERE ID = ?", id);
    }

    public Set<Email> findAllEmails() {
        // Ordered by address then id; the LinkedHashSet keeps that order for callers.
        return new LinkedHashSet<Email>(query("SELECT * FROM EMAIL_SETUP ORDER BY EMAIL_ID, ID", EMAIL));
    }

    public void updateEmail(Email email) {
        // An email with no id is inserted instead.
        if (email.getId() == null) {
            addEmail(email);
            return;
        }
        update("UPDATE EMAIL_SETUP SET NAME = ?, EMAIL_ID = ? WHERE ID = ?", nameOf(email.getEmailId()), email.getEmailId(),
                email.getId());
    }
}
