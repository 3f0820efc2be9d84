package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.ServletResponse;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ServletSupport
{

	/**
	 * Fetched when the class loads, so the plugin activator must already be available by then.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * Writes an error to the servlet response writer
	 * 
	 * @param response
	 *            response object
	 * @param error
	 *            defined general error
	 * @param args
	 *            values substituted for the {0}, {1}, ... placeholders of the message
	 */
	public static void writeError(ServletResponse response, ServletError error, String... args)
	{
		// Servlets call this from their own error handling, so a response that can no longer be
		// written (the browser went away) is only logged.
		try
		{
			writeErrorMessage(response, error, args);
		}
		catch (IOException e)
		{
			log.log(new Status(IStatus.WARNING, PluginActivator.PLUGIN_ID, "Could not write the error page", e));
		}
	}

	private static void writeErrorMessage(ServletResponse response, ServletError error, String... args) throws IOException
	{
		// The charset is set before getWriter so that the writer encodes in UTF-8.
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		Writer w = null;

		w = response.getWriter();

		if (args != null && args.length > 0)
		{
			String message = error.getMessage();
			// Placeholders are replaced as plain text, and a null argument becomes an empty
			// string. Arguments without a matching placeholder are ignored, and unmatched
			// placeholders stay as they are. For example, args {"Timeout"} turn "{0}" into
			// "Timeout".
			for (int i = 0; i < args.length; i++)
			{
				message = message.replace("{" + Integer.toString(i) + "}", (args[i] == null) ? "" : args[i]);
			}
			w.write(message);
		}
		else
		{
			w.write(error.getMessage());
		}
		w.flush();
		// Closing the writer ends the response, so nothing more can be written to it.
		w.close();
	}

	/**
	 * Processes a template and writes it to the Servlet Response
	 * 
	 * @param response
	 * @param t
	 * @param params
	 */
	public static void writeResponse(ServletResponse response, Template t, Map<String, Object> params)
			throws IOException, TemplateException
	{
		writeResponse(response, t, params, null);
	}

	/**
	 * Processes a template and writes it to the servlet response and, when an output path is given, to that file
	 * 
	 * @param response
	 * @param t
	 * @param params
	 * @param outputPath
	 */
	@SuppressWarnings("null")
	public static void writeResponse(ServletResponse response, Template t, Map<String, Object> params, String outputPath)
			throws IOException, TemplateException
	{

		CharArrayWriter w = null;
		// Process the template into an in-memory buffer
		w = new CharArrayWriter();
		try
		{
			log.log(new Status(IStatus.INFO, "com.taldelin.dralevia.ui", "[servlet-support] calling process on freemarker template: " + t.getName()));
			t.process(params, w);
		}
		catch (TemplateException e)
		{
			log.log(new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", "[servlet-support] error processing freemarker template", e));
			throw e;
		}
		finally
		{
			if (w != null)
			{
				w.flush();
				w.close();
			}
		}

		// write the template output to disk
		if (outputPath != null)
		{
			// The file is written before the response, so a failure here throws and the response
			// is never written.
			FileSupport.createOrReplaceFile(outputPath, w.toCharArray());
		}
		try
		{
			log.log(new Status(IStatus.INFO, "com.taldelin.dralevia.ui", "[servlet-support] writing template output to servlet response writer"));
			response.setContentType("text/html; charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			Writer servletWriter = response.getWriter();
			w.writeTo(servletWriter);
			servletWriter.flush();
			servletWriter.close();
		}
		catch (IOException e)
		{
			log.log(new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", "[servlet-support] error writing template output to servlet response writer", e));
			throw e;
		}
	}
}
