// Plain stand-in for the PDF renderer library: it draws nothing. load() only checks that the
// file is a PDF and counts its page objects, so the caller's success/failure paths still work.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

  /**
   * Pages inside compressed object streams are missed, so the count can fall below the library's.
   */
  private static final Pattern PAGE = Pattern.compile("/Type ?/Page(?!s)");

  /** Set by load(): true when the file starts with "%PDF-". */
  public boolean status;

  public PDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Configurator fromFile(File file) {
    return new Configurator(file);
  }

  public class Configurator {
    private final File file;
    private OnLoadCompleteListener onLoad;

    private Configurator(File file) {
      this.file = file;
    }

    public Configurator defaultPage(int page) {
      return this;
    }

    public Configurator showMinimap(boolean show) {
      return this;
    }

    public Configurator enableSwipe(boolean enable) {
      return this;
    }

    public Configurator onDraw(Object listener) {
      return this;
    }

    public Configurator onLoad(OnLoadCompleteListener listener) {
      onLoad = listener;
      return this;
    }

    public Configurator onPageChange(Object listener) {
      return this;
    }

    /**
     * Throws FileNotFoundException for a missing file. Otherwise sets status and, for a PDF,
     * calls the load listener at once with the number of page objects found.
     */
    public void load() throws FileNotFoundException {
      if (file == null || !file.isFile()) {
        throw new FileNotFoundException(file + " does not exist");
      }
      String text;
      try {
        text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
      } catch (IOException e) {
        status = false;
        return;
      }
      status = text.startsWith("%PDF-");
      if (!status) {
        return;
      }
      int pages = 0;
      for (Matcher m = PAGE.matcher(text); m.find(); ) {
        pages++;
      }
      if (onLoad != null) {
        // This is called at once on the calling thread, not after background decoding as in the
        // library.
        onLoad.loadComplete(pages);
      }
    }
  }
}
