// Plain stand-in for the PDF renderer library: told how many pages a loaded document has.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
  void loadComplete(int nbPages);
}
