/*
 * Describes one entry in a file list: a file or folder on disk, or a path inside a zip archive.
 * Its name is split into base and extension, a FILETYPE is chosen from that extension, and size,
 * time and selection flags are kept. Each constructor scans FILETYPE.values() in declared order
 * and keeps the first type whose extensions match, using UNKNOWN when a dotted extension matches
 * none. No constructor sets parentPath, so setParentPath must run before getFile or
 * getAbsolutePath give a full path. The static comparators order lists by name, time, extension or
 * size.
 */
package com.telvetec.izip.shared;

import com.chilkatsoft.CkZipEntry;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izipapp.R;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class FileItem {
	/**
	 * Binary units: each step is a factor of 1024, so G is 1,073,741,824 bytes; the L suffix keeps
	 * the products in long arithmetic, where T would overflow int.
	 */
	public final static long T = 1024L*1024*1024*1024;
	public final static long G = 1024L*1024*1024;
	public final static long M = 1024L*1024;
	public final static long K = 1024L;

	/**
	 * Each constant supplies its extensions, written with the leading dot, and two drawable ids,
	 * icon and zipicon; for APK, FOLDER, ZIP and UNKNOWN both ids are the same.
	 */
	public static enum FILETYPE {

		APK
		{
			public String[] extensions() {
				return new String[]{".apk"};
			}

			public int icon() {
				return R.drawable.icon_file_original_apk;
			}

			public int zipicon() {
				return R.drawable.icon_file_original_apk;
			}
		},
		DOC
		{
			public String[] extensions() {
				return new String[]{".doc",".docx"};
			}

			public int icon() {
				return R.drawable.icon_file_original_doc;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_doc;
			}
		},
		PDF
		{
			public String[] extensions() {
				return new String[]{".pdf"};
			}

			public int icon() {
				return R.drawable.icon_file_original_pdf;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_pdf;
			}
		},
		PPT
		{
			public String[] extensions() {
				return new String[]{".ppt",".pptx"};
			}

			public int icon() {
				return R.drawable.icon_file_original_ppt;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_ppt;
			}
		},
		XLS
		{
			public String[] extensions() {
				return new String[]{".xls",".xlsx"};
			}

			public int icon() {
				return R.drawable.icon_file_original_xls;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_xls;
			}
		},
		TXT
		{
			public String[] extensions() {
				return new String[]{".txt"};
			}

			public int icon() {
				return R.drawable.icon_file_original_txt;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_txt;
			}
		},
		PIC
		{
			public String[] extensions() {
				return new String[]{".gif", ".jpg", ".jpeg", ".png", ".bmp"};
			}

			public int icon() {
				return R.drawable.icon_file_original_pic;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_pic;
			}
		},
		C
		{
			public String[] extensions() {
				return new String[]{".c"};
			}

			public int icon() {
				return R.drawable.icon_file_original_c;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_c;
			}
		},
		CPP
		{
			public String[] extensions() {
				return new String[]{".cpp"};
			}

			public int icon() {
				return R.drawable.icon_file_original_cpp;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_cpp;
			}
		},
		CSV
		{
			public String[] extensions() {
				return new String[]{".csv"};
			}

			public int icon() {
				return R.drawable.icon_file_original_csv;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_csv;
			}
		},
		/**
		 * "NA" has no leading dot, and every computed extension either starts with a dot or is
		 * empty, so matching never yields FOLDER; the constructors assign it directly.
		 */
		FOLDER
		{
			public String[] extensions() {
				return new String[]{"NA"};
			}

			public int icon() {
				return R.drawable.icon_file_original_folder;
			}

			public int zipicon() {
				return R.drawable.icon_file_original_folder;
			}
		},
		H
		{
			public String[] extensions() {
				return new String[]{".h"};
			}

			public int icon() {
				return R.drawable.icon_file_original_h;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_h;
			}
		},
		HTML
		{
			public String[] extensions() {
				return new String[]{".html",".htm",".asp",".php",".aspx",".xml",".xsd"};
			}

			public int icon() {
				return R.drawable.icon_file_original_html;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_html;
			}
		},
		JAVA
		{
			public String[] extensions() {
				return new String[]{".java"};
			}

			public int icon() {
				return R.drawable.icon_file_original_java;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_java;
			}
		},
		JS
		{
			public String[] extensions() {
				return new String[]{".js", ".sh", ".bash", ".perl", ".pl", ".sql"};
			}

			public int icon() {
				return R.drawable.icon_file_original_js;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_js;
			}
		},
		KEYNOTE
		{
			public String[] extensions() {
				return new String[]{".keynote"};
			}

			public int icon() {
				return R.drawable.icon_file_original_keynote;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_keynote;
			}
		},
		M
		{
			public String[] extensions() {
				return new String[]{".m"};
			}

			public int icon() {
				return R.drawable.icon_file_original_m;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_m;
			}
		},
		MM
		{
			public String[] extensions() {
				return new String[]{".mm"};
			}

			public int icon() {
				return R.drawable.icon_file_original_mm;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_mm;
			}
		},
		MUSIC
		{
			public String[] extensions() {
				return new String[]{".mp3", ".m4a", ".m4p", ".wav", ".aac", ".flac", ".mid",".xmf", ".mxmf",".rtttl", ".rtx", ".ota", ".imy", ".ogg"};
			}

			public int icon() {
				return R.drawable.icon_file_original_music;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_music;
			}
		},
		NUMBERS
		{
			public String[] extensions() {
				return new String[]{".numbers"};
			}

			public int icon() {
				return R.drawable.icon_file_original_numbers;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_numbers;
			}
		},
		PAGES
		{
			public String[] extensions() {
				return new String[]{".pages"};
			}

			public int icon() {
				return R.drawable.icon_file_original_pages;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_pages;
			}
		},
		RM
		{
			public String[] extensions() {
				return new String[]{".rm"};
			}

			public int icon() {
				return R.drawable.icon_file_original_rm;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_video;
			}
		},
		CSS
		{
			public String[] extensions() {
				return new String[]{".css"};
			}

			public int icon() {
				return R.drawable.icon_file_original_css;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_css;
			}
		},
		VIDEO
		{
			public String[] extensions() {
				return new String[]{".mov", ".vod", ".mp4", ".3gp", ".ts", ".webm", ".wkv"};
			}

			public int icon() {
				return R.drawable.icon_file_original_video;
			}

			public int zipicon() {
				return R.drawable.icon_file_compressed_video;
			}
		},
		ZIP
		{
			public String[] extensions() {
				return new String[]{".zip", ".7z", ".gz", ".zipx", ".tar"};
			}

			public int icon() {
				return R.drawable.icon_file_original_zip;
			}

			public int zipicon() {
				return R.drawable.icon_file_original_zip;
			}
		},
		/**
		 * Likewise "*" is compared literally, not as a wildcard, so UNKNOWN is set as the default
		 * rather than found by matching.
		 */
		UNKNOWN
		{
			public String[] extensions() {
				return new String[]{"*"};
			}

			public int icon() {
				return R.drawable.icon_file_original_unsupported;
			}

			public int zipicon() {
				return R.drawable.icon_file_original_unsupported;
			}
		};

		/**
		 * Case-insensitive exact comparison against this constant's extensions, so ".JPG" matches
		 * PIC but "jpg" without the dot matches nothing; fileType must be non-null.
		 */
		public boolean matches(String fileType) {
			boolean found = false;
			for(String type : this.extensions()) {
				if (fileType.equalsIgnoreCase(type)) {
					found = true;
					break;
				}
			}
			return found;
		}

		public abstract String[] extensions();
		public abstract int icon();

		public abstract int zipicon();
	};
	
	/**
	 * Null for items built from a path with no dot; setIsDirectory(true) sets it to FOLDER.
	 */
	FILETYPE fileType;
	/**
	 * Set only through setParentPath; getFile and getAbsolutePath combine it with name.
	 */
	String parentPath;
	/**
	 * For archive items this is the whole path inside the archive, slashes included.
	 */
	String name;
	String nameWithoutExtension;
	String fileExtension;
	boolean isDirectory;
	boolean isSelected;
    boolean isZipped;
    boolean isNew;
	long size; // size in bytes for a file, number of children for a directory
	/**
	 * Set only by the File constructor or setModifiedTime; zip entries carry modifiedTimeString
	 * instead.
	 */
	Date modifiedTime;
    String modifiedTimeString;

	/**
	 * Reads name, time and size from disk. For a file the extension starts at the last dot:
	 * "photo.tar.gz" gives ".gz" and type ZIP, and ".bashrc" gives extension ".bashrc" with an
	 * empty base name. A name without a dot gets an empty extension and type UNKNOWN.
	 */
	public FileItem(File file) {
		this.name = file.getName();

		this.isZipped = false;
        this.isNew = false;

		this.modifiedTime = new Date(file.lastModified());

		if(!file.isDirectory()) {
			this.fileType = FILETYPE.UNKNOWN;
			int idx = name.lastIndexOf('.');
			if (idx >= 0) {
				this.fileExtension = name.substring(idx);
				this.nameWithoutExtension = name.substring(0, idx);
			} else {
				this.fileExtension = "";
				this.nameWithoutExtension = name;
			}

			// First match wins in declared order; the extension lists shown share no entry, so the
			// order does not change the result.
			for(FILETYPE oneFileType : FILETYPE.values()) {
				if (oneFileType.matches(this.fileExtension)) {
					this.fileType = oneFileType;
					break;
				}
			}

			// Byte length here, while the directory branch stores a child count in the same field.
			this.size = file.length();
		} else {
			this.fileType = FILETYPE.FOLDER;
			this.nameWithoutExtension = name;
			// list() returns null when the directory cannot be listed, which leaves size at 0.
			if (file != null && file.list() != null) {
				this.size = file.list().length;
			}
			this.isDirectory = true;
			this.fileExtension = "";
		}
	}

    /**
     * Marks the item new when its bare name equals newFiles exactly, case included; newFiles must
     * be non-null.
     */
    public FileItem(File file, String newFiles) {
        this(file);

        this.isNew = newFiles.equals(this.getName());
    }
	
	/**
	 * Folders print their child count, for example "5 items". Files use the largest unit the size
	 * strictly exceeds and truncate the division: 1024 bytes shows "size: 1024 Bytes", 1536 shows
	 * "size: 1 K", and 3.5 G shows "size: 3 G".
	 */
	public String getFormattedSize () {
		String formattedSize = "";
		// human readable format
		if(this.isDirectory()) {
			formattedSize = size + " items";
		} else {
			int realSize = 0;
			String unit = "";

			if (this.size > T) {
				realSize = (int)(this.size/T);
				unit = " T";
			} else if (this.size > G) {
				realSize = (int)(this.size/G);
				unit = " G";
			} else if (this.size > M) {
				realSize = (int)(this.size/M);
				unit = " M";
			} else if (this.size > K ) {
				realSize = (int)(this.size/K);
				unit = " K";
			} else {
				realSize = (int)this.size;
				unit = " Bytes";
			}
			formattedSize = "size: " + realSize + unit;
		}

		return formattedSize;
	}
	
	/**
	 * Builds an item from a path inside an archive, with no file access. Without a dot in its last
	 * element, fileType stays null and size stays 0.
	 */
	public FileItem(String filepath) {
		this.name = filepath;
        this.isZipped = true;
        this.isNew = false;

		// For example, "docs.v2/readme" has its last dot at 4 and its last slash at 7, so it gets
		// no extension; with no dot and no slash both indices are -1 and the test fails as well.
		int idx = filepath.lastIndexOf('.');

		// A dot in a folder of the path is no extension.
		if (idx > filepath.lastIndexOf('/')) {
			this.fileExtension = filepath.substring(idx);
			this.nameWithoutExtension = filepath.substring(0, idx);
			this.fileType = FILETYPE.UNKNOWN;

			for(FILETYPE oneFileType : FILETYPE.values()) {
				if (oneFileType.matches(this.fileExtension)) {
					this.fileType = oneFileType;
					break;
				}
			}
		} else {
			this.fileExtension = "";
			this.nameWithoutExtension = filepath;
		}
	}

    /**
     * Same as above, but newFiles is compared with the full archive path rather than with a bare
     * name.
     */
    public FileItem(String filePath, String newFiles) {
        this(filePath);

        this.isNew = newFiles.equals(filePath);
    }

	/**
	 * Builds an item from a zip entry. The name is the entry path, the time is kept only as the
	 * library's date string, and size is the compressed length, so getFormattedSize reports
	 * compressed bytes.
	 */
	public FileItem(CkZipEntry entry) {
		this.isZipped = true;
		this.name = entry.fileName();
        this.isNew = false;
		this.isDirectory = entry.get_IsDirectory();
        this.modifiedTimeString = entry.fileDateTimeStr();

		this.size = entry.get_CompressedLength();

		int idx = name.lastIndexOf('.');
		// A dot in a folder of the path is no extension.
		if (idx > name.lastIndexOf('/')) {
			this.fileExtension = name.substring(idx);
			this.nameWithoutExtension = name.substring(0, idx);
			this.fileType = FILETYPE.UNKNOWN;

			for(FILETYPE oneFileType : FILETYPE.values()) {
				if (oneFileType.matches(this.fileExtension)) {
					this.fileType = oneFileType;
					break;
				}
			}
		} else {
			this.fileExtension = "";
			this.nameWithoutExtension = name;
			// A directory is typed FOLDER when no dot follows the last slash of its name. A dotted
			// directory name with no trailing slash gets an extension-based type.
			if(this.isDirectory == true) {
				this.fileType = FILETYPE.FOLDER;
			} else {
				this.fileType = FILETYPE.UNKNOWN;
			}
		}

	}

	/**
	 * Delegates to FileUtil.joinPath with parentPath, which stays null until setParentPath is
	 * called.
	 */
	public String getAbsolutePath() {
		return FileUtil.joinPath(this.parentPath, this.name);
	}

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

	public String getNameWithoutExtension() {
		return this.nameWithoutExtension;
	}

	public void setNameWithoutExtension(String nameWithoutExtension) {
		this.nameWithoutExtension = nameWithoutExtension;
	}

	/**
	 * With a null parentPath, File(String, String) treats name alone as the path, so the result is
	 * relative.
	 */
	public File getFile() {
		return new File(this.parentPath, this.name);
	}

	public String getParentPath() {
		return this.parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public boolean isZipped() {
		return isZipped;
	}

	public void setIsZipped(boolean isZipped) {
		this.isZipped = isZipped;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String extension) {
		this.fileExtension = extension;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	/**
	 * Acts only on true, setting the flag and the FOLDER type together; passing false changes
	 * nothing, so an item cannot be turned back into a file here.
	 */
	public void setIsDirectory(boolean isDirectory) {
		if(isDirectory) {
			this.isDirectory = isDirectory;
			this.setFileType(FILETYPE.FOLDER);
		}
	}

	public boolean isSelected() {
		return isSelected;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public FILETYPE getFileType() {
		return fileType;
	}

	public void setFileType(FILETYPE fileType) {
		this.fileType = fileType;
	}

	// date modified
	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

    public String getModifiedTimeString() {
        return modifiedTimeString;
    }

    public void setModifiedTimeString(String modifiedTimeString) {
        this.modifiedTimeString = modifiedTimeString;
    }

    /**
     * Whole-name, case-insensitive test against Constants.EXCLUDED_FILES; an archive item named
     * "dir/.Fabric" does not match because its name includes the path.
     */
    public boolean isExcluded() {
        boolean result = false;

        for(String exluded : Constants.EXCLUDED_FILES) {
            if(exluded.equalsIgnoreCase(this.name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Case-insensitive because both names are uppercased first, so "b.txt" sorts after "A.txt".
     */
    public static Comparator<FileItem> FileNameComparator
            = new Comparator<FileItem>() {

        public int compare(FileItem s1, FileItem s2) {
            String fileName1 = s1.getName().toUpperCase();
            String fileName2 = s2.getName().toUpperCase();

            return fileName1.compareTo(fileName2);
        }};

    /**
     * The arguments are swapped so newer times come first. Both items need a non-null
     * modifiedTime, which only the File constructor or setModifiedTime provides.
     */
    public static Comparator<FileItem> ModifiedTimeComparator
            = new Comparator<FileItem>() {

        public int compare(FileItem s1, FileItem s2) {
            Date date1 = s1.getModifiedTime();
            Date date2 = s2.getModifiedTime();

            return date2.compareTo(date1);
        }};

    /**
     * Orders by uppercased extension; folders and files without a dot have "" and so sort ahead of
     * any extension.
     */
    public static Comparator<FileItem> FileTypeComparator
            = new Comparator<FileItem>() {

        public int compare(FileItem s1, FileItem s2) {
            String extension1 = s1.getFileExtension().toUpperCase();
            String extension2 = s2.getFileExtension().toUpperCase();

            return extension1.compareTo(extension2);
        }};

    /**
     * Ascending by size; for folders that field holds a child count, so a folder of 3 items ranks
     * as 3 bytes would.
     */
    public static Comparator<FileItem> FileSizeComparator
            = new Comparator<FileItem>() {

        public int compare(FileItem s1, FileItem s2) {
            long fileSize1 = s1.getSize();
            long fileSize2 = s2.getSize();

            return fileSize1 < fileSize2 ? -1 : (fileSize1 == fileSize2 ? 0 : 1);
        }};

}
