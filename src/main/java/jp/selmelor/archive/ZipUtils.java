/*
 * Writes a flat zip from a list of files, extracts entries by base name, and reads the archive
 * comment from the end of the file without parsing every entry. Entries are stored and matched by
 * base name, so directory paths inside an archive are dropped on extraction.
 */
package jp.selmelor.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	
	/**
	 * Missing input files are skipped. Any IOException deletes the partial output. The result is
	 * whether the output exists, so an empty list still yields true, with an archive that holds
	 * only the comment.
	 */
	public static boolean zipFiles(List<File> files, File output, String comment) {
		final byte[] buffer = new byte[1024];
		
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output))) {
			if(comment != null) out.setComment(comment);
			for(File file : files) {
				if(file.exists()) {
					try(FileInputStream in = new FileInputStream(file)) {
						out.putNextEntry(new ZipEntry(file.getName()));
						int size;
						while((size = in.read(buffer)) != -1) out.write(buffer, 0, size);
					}
					out.closeEntry();
				}
			}
		} catch(IOException e) {
			// 書きかけのファイルを残さない
			output.delete();
		}
		
		return output.exists();
	}
	
	/**
	 * entries maps a base name to an absolute target path, and entries not in the map are skipped.
	 * The result is true if at least one target was written. Any IOException returns false, even
	 * though targets already written stay overwritten.
	 */
	public static boolean extractEntries(File input, Map<String, String> entries) {
		boolean changed = false;
		
		try(ZipInputStream in = new ZipInputStream(new FileInputStream(input))) {
			ZipEntry entry;
			while((entry = in.getNextEntry()) != null) {
				File file = new File(entry.getName());
				if(entries.containsKey(file.getName())) {
					try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entries.get(file.getName())))) {
						byte[] buffer = new byte[1024];
						int size;
						while((size = in.read(buffer)) != -1) bos.write(buffer, 0, size);
						in.closeEntry();
					}
					changed = true;
				}
			}
		} catch(IOException e) {
			changed = false;
		}
		
		return changed;
	}
	
	/**
	 * output is joined to each entry name by string concatenation, so it must end with a
	 * separator: "/data/x/" plus "a.xml" gives "/data/x/a.xml". The result is true if any entry
	 * was written.
	 */
	public static boolean extractToDirectory(File input, String output) {
		boolean changed = false;
		
		try(ZipInputStream in = new ZipInputStream(new FileInputStream(input))) {
			ZipEntry entry;
			while((entry = in.getNextEntry()) != null) {
				File file = new File(entry.getName());
				try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(output + file.getName()))) {
					byte[] buffer = new byte[1024];
					int size;
					while((size = in.read(buffer)) != -1) bos.write(buffer, 0, size);
					in.closeEntry();
				}
				changed = true;
			}
		} catch(IOException e) {
			changed = false;
		}
		
		return changed;
	}
	
	/**
	 * Reads only the last min(size, 8192) bytes. For a 20000-byte file it skips 11808 bytes and
	 * reads 8192. Any exception yields null.
	 */
	public static String readZipComment(File file) {
		String comment = null;
		
		try(final FileInputStream in = new FileInputStream(file)) {
			final int size = (int)file.length();
			final byte[] buffer = new byte[Math.min(size, 8192)];
			in.skip(size - buffer.length);
			final int read = in.read(buffer);
			if(read > 0) comment = findZipComment(buffer, read);
		} catch(Exception ignored) {}
		
		return comment;
	}
	
	// 終端から中央ディレクトリ終端レコードを探してコメントを取り出す
	private static String findZipComment(byte[] buffer, int length) {
		final byte[] key = new byte[] { 0x50, 0x4B, 0x05, 0x06 };
		length = Math.min(buffer.length, length);
		final int endOfCentralDirectoryRecordSize = 22;
		// The scan goes backward from the last offset where a full 22-byte record still fits, so
		// the record nearest the end of the file wins.
		for(int i = length - key.length - endOfCentralDirectoryRecordSize; i >= 0; i--) {
			boolean match = true;
			for(int j = 0; j < key.length; j++) if(buffer[i + j] != key[j]) {
				match = false;
				break;
			}
			if(match) {
				// The comment length is the two bytes at offsets 20 and 21 of the record, with the
				// low byte first.
				final int commentLength = (int)buffer[i + 20] + (int)buffer[i + 21] * 256;
				final int remainLength = length - i - endOfCentralDirectoryRecordSize;
				// The length is clipped to the bytes actually in the buffer, and the bytes are
				// decoded with the platform default charset.
				return new String(buffer, i + endOfCentralDirectoryRecordSize, Math.min(commentLength, remainLength));
			}
		}
		return null;
	}
	
}
