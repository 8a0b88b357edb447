/*
 * Plain File subtype adding no state, built from a name or from another File.
 */
package com.pelvaza.mobile.android.codeviewer.model.domain;

import java.io.File;

public class SourceFile extends File {
	private static final long serialVersionUID = -3137632434874944248L;

	public SourceFile(String filename){
		super(filename);
	}
	
	/**
	 * Takes the absolute path, so a relative input file is resolved against the current directory.
	 */
	public SourceFile(File file){
		super(file.getAbsolutePath());
	}
}
