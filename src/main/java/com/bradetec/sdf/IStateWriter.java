/*
 * Writes the text of a state dump, in pieces or by line, into a file whose path it reports.
 */
package com.bradetec.sdf;

import java.io.IOException;

/**
 * Writes a state dump.
 */
public interface IStateWriter
{
    void write(String state) throws IOException;

    void writeln(String state) throws IOException;

    void writeln() throws IOException;

    String getFilePath();

    void close();
}
