package com.nordanix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game's resource file, GameLet.RESOURCE_FILENAME, from the URL under
 * GameLet.RES_FILE_URL_KEY_TO_USE in the properties into GameLet.TEMP_FILENAME, checks its size
 * and checksum and renames it; then fetches this device's special files, if it has any. All of
 * them live in the secure save directory. A download broken off resumes from the bytes kept (an
 * HTTP Range), also after a restart: the status file keeps the bytes so far and whether the
 * resource file was verified.
 *
 * The checksum (GameLet.RES_FILE_CHECKSUM_TO_USE) is the 64-bit sum of the file read as unsigned
 * 32-bit big-endian words; bytes after the last whole word count as one word padded with zeros.
 *
 * start() runs on the UI thread; the download runs on its own thread, and ResFileDownloadView
 * reads m_state and the byte counts from its frame loop.
 */
public class GluDownloadResMgr {
	public static GluDownloadResMgr instance = null;

	public static final int STATE_IDLE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_VERIFYING = 2;
	public static final int STATE_DONE = 3;
	// Failures. After a server error the bytes kept so far stay; a bad file has been deleted.
	public static final int STATE_NO_NETWORK = 4;
	public static final int STATE_SERVER_ERROR = 5;
	public static final int STATE_BAD_FILE = 6;

	private static final int BUFFER_SIZE = 64 * 1024;

	public volatile int m_state = STATE_IDLE;
	/** Bytes kept of the file being fetched (the resource file, or a special file). */
	public volatile long m_bytesSoFar = 0;
	public volatile long m_bytesTotal = 0;
	/** What went wrong, e.g. the server's answer. */
	public volatile String m_error = null;
	boolean m_verified = false;

	private String m_resUrl = null;
	private String m_specialUrl = null;

	/** A file of the wrong size or checksum. */
	private static class BadFileException extends IOException {
		BadFileException(String message) {
			super(message);
		}
	}

	public GluDownloadResMgr() {
		instance = this;

		File f = getStatusFile();
		if(f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				try {
					m_bytesSoFar = GluUtil.readLong(fis);
					m_verified = GluUtil.readBoolean(fis);
				} finally {
					fis.close();
				}
			} catch(IOException e) {
				Debug.log("Could not read the download status", e);
			}
		}
		Debug.log("Download status: " + m_bytesSoFar + " bytes, verified " + m_verified);
	}

	/** A file among the downloaded ones; a name with a path keeps its last part. */
	public File getSecondaryFile(String name) {
		return new File(GluUtil.getSecureSaveDirectory() + GluUtil.getRelativeFilename(name));
	}

	private File getStatusFile() {
		return new File(GluUtil.getSecureSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME);
	}

	public synchronized void saveFile() {
		try {
			FileOutputStream fos = new FileOutputStream(getStatusFile());
			try {
				GluUtil.writeLong(fos, m_bytesSoFar);
				GluUtil.writeBoolean(fos, m_verified);
			} finally {
				fos.close();
			}
		} catch(IOException e) {
			Debug.log("Could not save the download status", e);
		}
	}

	private boolean resourceInPlace() {
		return m_verified && getSecondaryFile(GameLet.RESOURCE_FILENAME).length() == GameLet.RES_FILE_SIZE_TO_USE;
	}

	private boolean specialFileInPlace(int i) {
		return getSecondaryFile(GameLet.SPECIAL_RES_FILENAME_ARRAY[i]).length() == GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
	}

	/** The resource file is in place and verified, and so is every special file. */
	public boolean isReady() {
		if(!resourceInPlace()) return false;
		for(int i = 0; GameLet.SPECIAL_RES_FILENAME_ARRAY != null && i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
			if(!specialFileInPlace(i)) return false;
		}
		return true;
	}

	/** Done when everything is in place; else downloads what is missing, on its own thread. */
	public void start() {
		if(isReady()) {
			m_state = STATE_DONE;
			return;
		}
		if(GluUtil.isNetworkAvailable() == 0) {
			m_state = STATE_NO_NETWORK;
			return;
		}
		GluFlurry.logEvent(GluFlurry.EVENT_DOWNLOAD_NETWORK, m_bytesSoFar, GluUtil.isUserOnLTE() ? "LTE" : "other");

		m_resUrl = GameLet.instance.m_nativeProperties.get(GameLet.RES_FILE_URL_KEY_TO_USE);
		if(GameLet.KEY_SPECIAL_FILE_URL != null) {
			m_specialUrl = GameLet.instance.m_nativeProperties.get(GameLet.KEY_SPECIAL_FILE_URL);
		}
		m_state = STATE_DOWNLOADING;
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "ResDownload").start();
	}

	private void download() {
		try {
			if(!resourceInPlace()) {
				m_verified = false;
				File temp = getSecondaryFile(GameLet.TEMP_FILENAME);
				// The status may lag behind the bytes written, or run ahead of them after a crash.
				m_bytesSoFar = Math.min(m_bytesSoFar, temp.length());
				fetch(m_resUrl, temp, GameLet.RES_FILE_SIZE_TO_USE);

				m_state = STATE_VERIFYING;
				long checksum = checksum(temp);
				if(checksum != GameLet.RES_FILE_CHECKSUM_TO_USE) {
					throw badFile(temp, "checksum " + checksum);
				}
				File res = getSecondaryFile(GameLet.RESOURCE_FILENAME);
				if(!temp.renameTo(res)) throw new IOException("cannot rename to " + res);
				m_verified = true;
				saveFile();
			}
			for(int i = 0; GameLet.SPECIAL_RES_FILENAME_ARRAY != null && i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
				if(!specialFileInPlace(i)) {
					String name = GameLet.SPECIAL_RES_FILENAME_ARRAY[i];
					m_bytesSoFar = 0;
					fetch(new URL(new URL(m_specialUrl), name).toString(), getSecondaryFile(name), GameLet.SPECIAL_RES_FILESIZE_ARRAY[i]);
				}
			}
			m_state = STATE_DONE;
		} catch(BadFileException e) {
			Debug.log("Bad download: " + e.getMessage());
			m_error = e.getMessage();
			m_state = STATE_BAD_FILE;
		} catch(IOException e) {
			Debug.log("Download failed", e);
			m_error = e.getMessage();
			m_state = STATE_SERVER_ERROR;
		}
		if(instance == this) saveFile();
	}

	/** Fetches url into file, which should come to size bytes, from m_bytesSoFar on. */
	private void fetch(String url, File file, long size) throws IOException {
		m_bytesTotal = size;
		if(m_bytesSoFar >= size) return;

		Debug.log("Downloading " + url + " from byte " + m_bytesSoFar);
		HttpURLConnection huc = GluUtil.createURLConnection(url, m_bytesSoFar);
		try {
			int code = huc.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				m_bytesSoFar = 0;
			} else if(code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			if(m_bytesSoFar + huc.getContentLength() != size) {
				throw badFile(file, "size " + (m_bytesSoFar + huc.getContentLength()));
			}

			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.setLength(m_bytesSoFar);
				out.seek(m_bytesSoFar);
				InputStream in = huc.getInputStream();
				byte[] buf = new byte[BUFFER_SIZE];
				for(int n = in.read(buf); n > 0; n = in.read(buf)) {
					// Stops once the activity that started it is gone.
					if(instance != this) throw new IOException("cancelled");
					out.write(buf, 0, n);
					m_bytesSoFar += n;
				}
			} finally {
				out.close();
			}
			if(m_bytesSoFar != size) throw new IOException("broken off at byte " + m_bytesSoFar);
		} finally {
			huc.disconnect();
		}
	}

	private BadFileException badFile(File file, String what) {
		file.delete();
		m_bytesSoFar = 0;
		return new BadFileException(what);
	}

	/** The file's checksum (see the class comment). */
	private static long checksum(File f) throws IOException {
		long sum = 0;
		long word = 0;
		int bytesInWord = 0;
		FileInputStream fis = new FileInputStream(f);
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			for(int n = fis.read(buf); n > 0; n = fis.read(buf)) {
				for(int i = 0; i < n; i++) {
					word = (word << 8) | (buf[i] & 0xFF);
					if(++bytesInWord == 4) {
						sum += word;
						word = 0;
						bytesInWord = 0;
					}
				}
			}
		} finally {
			fis.close();
		}
		if(bytesInWord > 0) sum += word << (8 * (4 - bytesInWord));
		return sum;
	}
}
