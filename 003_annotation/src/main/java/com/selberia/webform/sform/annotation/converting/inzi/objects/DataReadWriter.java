package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataReadWriter {

	/**
	 * @return written data's bytes
	 */
	public int write(DataOutput os) throws IOException;

	/**
	 * @return read data's bytes
	 * @throws IOException
	 */
	public int read(DataInput is) throws IOException;
	
}
