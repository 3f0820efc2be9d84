/*
 * Imports one archive into the cookbook on the display thread, using the shell of the SQL scan
 * task, which is reached through the runnable that posted it.
 */
package com.dralevia.ui;

class ArchiveImportRunnable implements Runnable {
  private SqlImportRunnable owner;

  private final String archivePath;
  private final String entryName;

  ArchiveImportRunnable(SqlImportRunnable owner, String archivePath, String entryName) {
    this.owner = owner;
    this.archivePath = archivePath;
    this.entryName = entryName;
  }

  @Override
  public void run() {
    CookBookImporter importer = CookBookImporter.getInstance();
    importer.importCookBook(owner.owner.shell, archivePath, true,
        true);
  }

}
