// Stand-in for the native zip component's SWIG-style Java wrapper, done over zip4j.
// One archive entry, as handed out by CkZip.GetEntryByIndex.
package com.chilkatsoft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lingala.zip4j.model.FileHeader;

public class CkZipEntry {

  final FileHeader header;

  CkZipEntry(FileHeader header) {
    this.header = header;
  }

  /** The path inside the archive ("dir/" for a folder entry). */
  public String fileName() {
    return header.getFileName();
  }

  public boolean get_IsDirectory() {
    return header.isDirectory();
  }

  /** Last-modified time as shown to the user, e.g. "Tue, 05 Mar 2024 14:07:09 +0100". */
  public String fileDateTimeStr() {
    return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
        .format(new Date(header.getLastModifiedTimeEpoch()));
  }

  public long get_CompressedLength() {
    return header.getCompressedSize();
  }
}
