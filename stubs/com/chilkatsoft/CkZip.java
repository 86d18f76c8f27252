// Stand-in for the native zip component's SWIG-style Java wrapper, done over zip4j.
// Only the members the app calls are here; there is no native library behind it.
package com.chilkatsoft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class CkZip {

  private String newZipPath;          // target of WriteZipAndClose, set by NewZip
  private ZipFile zipFile;            // archive opened by OpenZip (or null)
  private final List<File> queuedFiles = new ArrayList<File>();
  private final List<String> queuedNames = new ArrayList<String>();
  private String appendFromDir;
  private boolean passwordProtect;
  private String password;
  private int encryption;
  private int encryptKeyLength = 128;
  private String encryptPassword;
  private String decryptPassword;
  private String lastError = "";

  public CkZip() {
  }

  /** No unlock key exists for this stand-in, so the answer is always false; nothing depends on it. */
  public boolean UnlockComponent(String unlockCode) {
    return false;
  }

  /** Starts a new, empty archive to be written at path by WriteZipAndClose; nothing is written yet. */
  public boolean NewZip(String path) {
    reset();
    newZipPath = path;
    return true;
  }

  /** Opens an existing archive; false when it is missing or not a valid zip. */
  public boolean OpenZip(String path) {
    reset();
    File f = new File(path);
    if (!f.isFile()) {
      return fail("File not found: " + path);
    }
    ZipFile zf = new ZipFile(f);
    if (!zf.isValidZipFile()) {
      return fail("Not a valid zip archive: " + path);
    }
    try {
      for (FileHeader h : zf.getFileHeaders()) {
        if (!h.isEncrypted()) continue;
        if (h.getEncryptionMethod() == EncryptionMethod.ZIP_STANDARD) {
          passwordProtect = true;
        } else if (h.getEncryptionMethod() == EncryptionMethod.AES) {
          encryption = 4;
          if (h.getAesExtraDataRecord() != null && h.getAesExtraDataRecord().getAesKeyStrength() != null) {
            encryptKeyLength = h.getAesExtraDataRecord().getAesKeyStrength().getKeyLength() * 8;
          }
        }
      }
    } catch (IOException e) {
      return fail(e);
    }
    zipFile = zf;
    return true;
  }

  public void put_AppendFromDir(String dir) {
    appendFromDir = dir;
  }

  /** Queues a file, or a folder (its own entry included) with its whole tree when recurse is true. */
  public boolean AppendFiles(String path, boolean recurse) {
    // The path is taken literally here, unlike Chilkat, whose AppendFiles takes a file pattern
    // where wildcards such as "*.txt" match several files; a pattern in this stub fails as not
    // found.
    File f = new File(path).getAbsoluteFile();
    if (!f.exists()) {
      return fail("File not found: " + path);
    }
    Path file = f.toPath().normalize();
    Path base = appendFromDir == null ? null : new File(appendFromDir).getAbsoluteFile().toPath().normalize();
    String name = (base != null && file.startsWith(base) && !file.equals(base))
        ? base.relativize(file).toString() : f.getName();
    queue(f, name.replace(File.separatorChar, '/'), recurse);
    lastError = "";
    return true;
  }

  private void queue(File f, String name, boolean recurse) {
    queuedFiles.add(f);
    queuedNames.add(f.isDirectory() ? name + "/" : name);
    File[] children = f.isDirectory() && recurse ? f.listFiles() : null;
    if (children != null) {
      Arrays.sort(children);
      for (File c : children) queue(c, name + "/" + c.getName(), true);
    }
  }

  /** Writes the queued files to the NewZip path, replacing any file already there. */
  public boolean WriteZipAndClose() {
    if (newZipPath == null) {
      return fail("NewZip was not called");
    }
    File target = new File(newZipPath);
    if (target.exists() && !target.delete()) {
      return fail("Cannot replace " + newZipPath);
    }
    return write(new ZipFile(target));
  }

  /** Writes the queued files into the archive opened by OpenZip. */
  public boolean WriteZip() {
    if (zipFile == null) {
      return fail("No zip is open");
    }
    return write(zipFile);
  }

  private boolean write(ZipFile zf) {
    try {
      ZipParameters params = new ZipParameters();
      String pw = null;
      if (passwordProtect && (pw = password != null ? password : openedDecryptPassword()) != null) {
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
      } else if (encryption == 4 && (pw = encryptPassword != null ? encryptPassword : openedDecryptPassword()) != null) {
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setAesKeyStrength(encryptKeyLength == 128 ? AesKeyStrength.KEY_STRENGTH_128
            : encryptKeyLength == 192 ? AesKeyStrength.KEY_STRENGTH_192 : AesKeyStrength.KEY_STRENGTH_256);
      }
      zf.setPassword(pw == null ? null : pw.toCharArray());
      for (int i = 0; i < queuedFiles.size(); i++) {
        ZipParameters p = new ZipParameters(params);
        p.setFileNameInZip(queuedNames.get(i));
        zf.addFile(queuedFiles.get(i), p);
      }
      queuedFiles.clear();
      queuedNames.clear();
      lastError = "";
      return true;
    } catch (IOException e) {
      return fail(e);
    }
  }

  private String openedDecryptPassword() {
    return zipFile != null ? decryptPassword : null;
  }

  /** zip4j needs no temp dir. */
  public void put_TempDir(String dir) {
  }

  public void put_PasswordProtect(boolean on) {
    passwordProtect = on;
  }

  /** True when an opened archive has a ZipCrypto entry, or when set with put_PasswordProtect. */
  public boolean get_PasswordProtect() {
    return passwordProtect;
  }

  public void SetPassword(String pw) {
    password = pw;
  }

  public void put_Encryption(int value) {
    encryption = value;
  }

  /** 4 when an opened archive has an AES entry (or as set with put_Encryption), else 0. */
  public int get_Encryption() {
    return encryption;
  }

  public void put_EncryptKeyLength(int bits) {
    encryptKeyLength = bits;
  }

  public void put_EncryptPassword(String pw) {
    encryptPassword = pw;
  }

  public void put_DecryptPassword(String pw) {
    decryptPassword = pw;
  }

  /** True when the decrypt password really decrypts the first encrypted file entry, or nothing is encrypted. */
  public boolean VerifyPassword() {
    if (zipFile == null) {
      return fail("No zip is open");
    }
    try {
      for (FileHeader h : zipFile.getFileHeaders()) {
        if (h.isDirectory() || !h.isEncrypted()) continue;
        if (decryptPassword == null) {
          return fail("No decrypt password set");
        }
        zipFile.setPassword(decryptPassword.toCharArray());
        byte[] buf = new byte[8192];
        try (InputStream in = zipFile.getInputStream(h)) {
          while (in.read(buf) != -1) { }
        }
        break;
      }
      lastError = "";
      return true;
    } catch (IOException | RuntimeException e) {
      return fail(e);   // a wrong password shows up as ZipException (WRONG_PASSWORD or CHECKSUM_MISMATCH)
    }
  }

  public int get_NumEntries() {
    try {
      return zipFile == null ? 0 : zipFile.getFileHeaders().size();
    } catch (IOException e) {
      fail(e);
      return 0;
    }
  }

  /** The entry at index in archive order, or null when out of range. */
  public CkZipEntry GetEntryByIndex(int index) {
    try {
      List<FileHeader> headers = zipFile == null ? null : zipFile.getFileHeaders();
      if (headers == null || index < 0 || index >= headers.size()) {
        fail("No entry at index " + index);
        return null;
      }
      return new CkZipEntry(headers.get(index));
    } catch (IOException e) {
      fail(e);
      return null;
    }
  }

  /** Extracts every entry into dir (created if needed). */
  public boolean Extract(String dir) {
    if (zipFile == null) {
      return fail("No zip is open");
    }
    try {
      new File(dir).mkdirs();
      zipFile.setPassword(decryptPassword == null ? null : decryptPassword.toCharArray());
      zipFile.extractAll(dir);
      lastError = "";
      return true;
    } catch (IOException | RuntimeException e) {
      return fail(e);
    }
  }

  /** Extracts one entry into dir, keeping its path inside the archive; a folder entry just makes the folder. */
  public boolean ExtractOne(CkZipEntry entry, String dir) {
    if (zipFile == null || entry == null) {
      return fail(zipFile == null ? "No zip is open" : "No entry given");
    }
    try {
      File root = new File(dir).getCanonicalFile();
      root.mkdirs();
      if (entry.header.isDirectory()) {
        File d = new File(root, entry.header.getFileName());
        if (!d.isDirectory() && !d.mkdirs()) {
          return fail("Cannot create " + d);
        }
      } else {
        zipFile.setPassword(decryptPassword == null ? null : decryptPassword.toCharArray());
        zipFile.extractFile(entry.header, root.getPath());
      }
      lastError = "";
      return true;
    } catch (IOException | RuntimeException e) {
      return fail(e);
    }
  }

  /** Nothing is logged. */
  public void put_VerboseLogging(boolean on) {
  }

  /** Text of the last failure, or "" when the last call succeeded. */
  public String lastErrorText() {
    return lastError;
  }

  private void reset() {
    zipFile = null;
    newZipPath = null;
    queuedFiles.clear();
    queuedNames.clear();
    passwordProtect = false;
    encryption = 0;
  }

  private boolean fail(String message) {
    lastError = message;
    return false;
  }

  private boolean fail(Exception e) {
    return fail(e.getClass().getSimpleName() + ": " + e.getMessage());
  }
}
