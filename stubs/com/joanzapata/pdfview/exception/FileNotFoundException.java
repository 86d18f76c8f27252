// Plain stand-in for the PDF renderer library: thrown by PDFView's load() for a missing file.
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {
  public FileNotFoundException(String message) {
    super(message);
  }
}
