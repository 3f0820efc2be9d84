package com.taldelin.dralevia.ui.importer2;

import com.google.gson.JsonParseException;

/**
 * ImportException is the custom exception and subclass of
 * JsonParseException.This exception is created and thrown whenever there is
 * some issue encountered during the import process.
 *
 *
 */
public final class ImportException extends JsonParseException
{

    /**
     * Code attribute
     */
    private int               code             = 0;
    /**
     * Text attribute
     */
    private String            text             = "";

    /**
     * ImportException constructor
     *
     * @param code
     *            integer
     * @param text
     *            String
     */
    public ImportException(final int code, final String text)
    {
        // The text also goes to the superclass, so getMessage and getText return the same string.
        super(text);
        this.code = code;
        this.text = text;
    }

    /**
     * To get the text.
     *
     * @return text
     */
    public final String getText()
    {
        return text;
    }

}
