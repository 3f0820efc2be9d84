package com.taldelin.dralevia.ui.commands;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.ui.export.WordExporter;
import com.taldelin.dralevia.ui.export.WordExporter2;

/**
 * Word file export class.
 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
 */
class WordExportOperation extends AbstractExportOperation {
  /**
   * The handler providing the export options.
   */
  private ExportToWordFileHandler handler;
  /**
   * Items exported by the cookbook exporter.
   */
  private final List textItems;
  /**
   * The output file.
   */
  private final String fileName;
  /**
   * Items exported by the category exporter.
   */
  private final List imageItems;

  /**
   * Constructor.
   * @param fromHandler - the handler passed to the base operation.
   * @param wmHandler - the handler providing the export options.
   * @param itemsText - items for the cookbook exporter.
   * @param file - the output file.
   * @param itemsPicture - items for the category exporter.
   */
  WordExportOperation(final ExportToWordFileHandler fromHandler,
      final ExportToWordFileHandler wmHandler, 
      final List itemsText,
      final String file, final List itemsPicture) {
    super(fromHandler);
    this.handler = wmHandler;
    this.textItems = itemsText;
    this.fileName = file;
    this.imageItems = itemsPicture;
  }

  /**
   * {@inheritDoc}
   */
  public void run(final IProgressMonitor progressMonitor) {
    // The monitor is stored first so the progress callbacks made by the exporters can report to
    // it.
    this.monitor = progressMonitor;
    try {
      // Each exporter runs only for a non-empty list; when both lists have items, both save to the
      // same fileName, and the category export is saved last.
      if (!this.textItems.isEmpty()) {
        final WordExporter2 docxExporter = new WordExporter2();
        docxExporter.exportCookBooks(textItems, this, 
            handler.useAbbreviatedUnits, handler.printNutrition);
        docxExporter.save(fileName);
      }

      if (!this.imageItems.isEmpty()) {
        final WordExporter docxExporter = new WordExporter();
        docxExporter.exportCategories(imageItems, this, 
            handler.useAbbreviatedUnits, handler.printNutrition);
        docxExporter.save(fileName);
      }
      
    } catch (InvalidFormatException ex) {
      throw new IllegalStateException(ex);
    } catch (Docx4JException ex) {
      throw new IllegalStateException(ex);
    } catch (JAXBException ex) {
      throw new IllegalStateException(ex);
    } finally {
      progressMonitor.done();
    }
  }

}
