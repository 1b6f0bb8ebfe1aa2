/*
 * Runs one download on its own thread. It opens the target file, asks HttpDownloader.open for a
 * GET body stream, and copies that stream into the file in reads of up to 1024 bytes, reporting
 * each step to the ProgressListener. A successful run reports STARTED, then one DOWNLOADING per
 * read with that read's byte count, then FINISHED; PREPARE, carrying the content length, comes
 * earlier from open itself. Failures are reported with TransferType.ERROR, and the streams are
 * closed before the thread ends. The stream fields are kept on the instance so the catch blocks
 * can close whatever was opened.
 */
package com.net.download;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class DownloadTask implements Runnable {
	InputStream input;
	OutputStream output;
	byte[] chunk;
	File targetFile;
	byte[] readBuffer;
	final HttpDownloader owner;
	private final String filePath;
	private final ProgressListener listener;
	private final String sourceUrl;


	DownloadTask(HttpDownloader owner, String filePath, ProgressListener listener, String sourceUrl) {
		this.owner = owner;
		this.filePath = filePath;
		this.listener = listener;
		this.sourceUrl = sourceUrl;
		this.input = null;
		this.output = null;
		// One buffer serves every read, and each read's bytes are copied into a fresh chunk sized
		// to the count. For example, a 300-byte read gives a 300-byte chunk and a DOWNLOADING call
		// with 300.
		this.readBuffer = new byte[1024];
	}

	@Override
	public final void run() {
		// A failed file open is reported as FILEERROR and ends the run.
		try {
			this.targetFile = new File(filePath);
			this.output = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e1) {
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.FILEERROR, -1L);
			e1.printStackTrace();
			return;
		}
		try {
			// A non-2xx status makes open throw NetworkException, which the first catch below
			// reports as a server connection error.
			this.input = owner.open(sourceUrl, HttpMethod.GET);

			if (this.input != null) {
				if (this.listener != null)
					this.listener.onProgress(TransferType.DOWNLOAD,
							TransferState.STARTED, 0L);
				int i = 0;
				while (true) {
					int size = this.input.read(this.readBuffer);
					if (size == -1) {
						this.input.close();
						this.output.close();
						if (this.listener != null)
							this.listener.onProgress(TransferType.DOWNLOAD,
									TransferState.FINISHED, -1L);
						break;
					}
					this.chunk = new byte[size];
					System.arraycopy(this.readBuffer, 0, this.chunk, 0, size);
					if (this.listener != null)
						this.listener.onProgress(TransferType.DOWNLOAD,
								TransferState.DOWNLOADING, this.chunk.length);
					this.output.write(this.chunk);

					// Only the first chunk is checked. If its text starts with "ER", the run
					// reports SERVERCONNECTERROR and stops without FINISHED. By then the chunk has
					// already been reported as DOWNLOADING and written, so the file keeps those
					// bytes.
					if (i == 0) {
						String str = new String(this.chunk);
						if ((!"".equals(str)) && (str.indexOf("ER") == 0)) {
							if (this.listener != null)
								this.listener.onProgress(TransferType.ERROR,
										TransferState.SERVERCONNECTERROR, -1L);
							this.input.close();
							this.output.close();
							break;
						}

					}

					
					i++;
				}
			}
		} catch (NetworkException e) {
			// Close failures are logged and swallowed so the error callback below still runs.
			if (this.input != null)
				try {
					this.input.close();
				} catch (IOException e2) {
					Log.e("project.rising.httpserver.Httpserver",
							e2.getMessage());
					e2.printStackTrace();
				}
			if (this.output != null)
				try {
					this.output.close();
				} catch (IOException e2) {
					Log.e("project.rising.httpserver.Httpserver",
							e2.getMessage());
					e2.printStackTrace();
				}
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.SERVERCONNECTERROR, -1L);
			e.printStackTrace();
		} catch (IOException e) {
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.DOWNLOADING, -1L);
			if (this.input != null)
				try {
					this.input.close();
				} catch (IOException e1) {
					Log.e("project.rising.httpserver.Httpserver",
							e1.getMessage());
					e1.printStackTrace();
				}
			if (this.output != null)
				try {
					this.output.close();
				} catch (IOException e1) {
					Log.e("project.rising.httpserver.Httpserver",
							e1.getMessage());
					e1.printStackTrace();
				}
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.SERVERCONNECTERROR, -1L);
			e.printStackTrace();
		} catch (Exception e) {
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.DOWNLOADING, -1L);
			if (this.input != null)
				try {
					this.input.close();
				} catch (IOException e1) {
					Log.e("project.rising.httpserver.Httpserver",
							e1.getMessage());
					e1.printStackTrace();
				}
			if (this.output != null)
				try {
					this.output.close();
				} catch (IOException e1) {
					Log.e("project.rising.httpserver.Httpserver",
							e1.getMessage());
					e1.printStackTrace();
				}
			if (this.listener != null)
				this.listener.onProgress(TransferType.ERROR,
						TransferState.SERVERCONNECTERROR, -1L);

			e.printStackTrace();
		}
	}
}
