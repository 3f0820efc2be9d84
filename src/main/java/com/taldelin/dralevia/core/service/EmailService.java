/*
 * Declares the calls that add, list, update and delete mailing-list Email entries, where addEmail
 * returns the new id.
 */
package com.taldelin.dralevia.core.service;

import java.util.Set;

import com.taldelin.dralevia.core.model.Email;

/** The mailing list (EMAIL_SETUP). */
public interface EmailService {

    Long addEmail(Email email);

    void deleteEmail(Long id);

    Set<Email> findAllEmails();

    void updateEmail(Email email);
}
