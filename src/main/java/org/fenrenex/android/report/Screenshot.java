/*
 * Holds a screenshot's image bytes and remembers the file they were last written to; getFile
 * returns null until writeImage has been called.
 */
package org.fenrenex.android.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Screenshot {

	private final byte[] imageData;
	private File file;

	public Screenshot(byte[] imageData) {
		super();
		this.imageData = imageData;
	}

	public void writeImage(File file) throws IOException {
		this.file = file;

		FileOutputStream fileOutputStream = new FileOutputStream(this.file);
		fileOutputStream.write(imageData);
		fileOutputStream.close();
	}

	public File getFile() {
		return file;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
