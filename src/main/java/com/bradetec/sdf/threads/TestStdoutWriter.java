/*
 * Sends every IStateWriter call straight to standard output, with no file behind it.
 */
package com.bradetec.sdf.threads;

import com.bradetec.sdf.IStateWriter;

import java.io.IOException;

class TestStdoutWriter implements IStateWriter
{
	/* (non-Javadoc)
	 * @see com.bradetec.sdf.IStateWriter#write(java.lang.String)
	 */
	public void write(String state) throws IOException
    {
		System.out.print(state);
	}

	/* (non-Javadoc)
	 * @see com.bradetec.sdf.IStateWriter#writeln(java.lang.String)
	 */
	public void writeln(String state) throws IOException {
		System.out.println(state);
	}

	/* (non-Javadoc)
	 * @see com.bradetec.sdf.IStateWriter#writeln()
	 */
	public void writeln() throws IOException {
		System.out.println();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.sdf.IStateWriter#getFilePath()
	 */
	public String getFilePath()
    {
		// There is no backing file, so the path is null and callers must handle a null result.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.bradetec.sdf.IStateWriter#close()
	 */
	public void close() {
	}

}
