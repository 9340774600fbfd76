package com.sap.sld.api.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Handler for publishing LogRecords as text to a file.<br>
 * 
 */
class FileHandler extends StreamHandler {

  private static final String LINE = "===========================================================================";

  private FileOutputStream fileout;

  /**
   * Constructor. Creates a new file, overwriting an existing one.
   * 
   * @param name
   *          the name of the handler.
   * @param filename
   *          the file name.
   * @throws IOException
   */
  public FileHandler(String name, String filename) throws IOException {
    this(name, filename, false);
  }

  public FileHandler(String filename) throws IOException {
    this(null, filename, false);
  }

  public FileHandler(String name, String filename, boolean append) throws IOException {
    // When append is false an existing file is truncated; an open failure throws before the header
    // is written.
    super(name, new FileOutputStream(filename, append));
    this.fileout = (FileOutputStream) super.getOutputStream();
    // Every new handler writes a blank line, a separator, a start timestamp and a second
    // separator.
    writeHeader();
  }

  private void writeHeader() {
    super.publish("");
    super.publish(LINE);
    super.publish("Log started " + new Date());
    super.publish(LINE);
  }

  /**
   * Closes the file stream; a failure is reported through SimpleLog rather than thrown to the
   * caller.
   */
  public void close() {
    try {
      fileout.close();
    } catch (IOException e) {
      SimpleLog.error("error closing log file", e);
    }
  }

  synchronized void clear() {
  }

  /**
   * The name argument is not used; this re-reads the current stream and writes a fresh header.
   */
  void setFile(String name) {
    this.fileout = (FileOutputStream) super.getOutputStream();
    super.publish("");
    super.publish(LINE);
    super.publish("Log started " + new Date());
    super.publish(LINE);
  }
}
