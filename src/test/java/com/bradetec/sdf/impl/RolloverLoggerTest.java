/*
 * Exercises RolloverLogger with a 200-byte limit by writing numbered 10-byte lines and reading
 * back both the main file and its "_ovrflw" companion from a temporary folder. The same line
 * format builds both the written lines and the expected lists, so each assertion compares an exact
 * range of line numbers. The cases cover rollover while the logger runs, restarting over files
 * left behind, a logger without a limit, and an overflow name next to a dotted directory.
 */
package com.bradetec.sdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Overflow and rollover of a size-limited log file.
 */
public class RolloverLoggerTest
{
    @Rule
    public TemporaryFolder m_tmp= new TemporaryFolder();

    private static void writeLines(RolloverLogger logger, int from, int to) throws Exception
    {
        for (int i= from; i < to; i++) {
            logger.trace(String.format("line %04d", i), false);
        }
    }

    /**
     * A file that was never created reads as an empty list, so a missing overflow file fails on
     * its content rather than with an exception.
     */
    private static List<String> lines(File dir, String name) throws Exception
    {
        File file= new File(dir, name);
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    private static List<String> expected(int from, int to)
    {
        List<String> list= new ArrayList<String>();
        for (int i= from; i < to; i++) {
            list.add(String.format("line %04d", i));
        }
        return list;
    }

    @Test
    public void rolloverKeepsNewestLines() throws Exception
    {
        File dir= m_tmp.getRoot();
        // lines of 10 bytes: the main file takes 10 of them, the overflow file 10 more
        RolloverLogger logger= new RolloverLogger(new File(dir, "t.txt").getPath(), 200);
        // Fifteen lines: 0 to 9 fill the main file to 100 bytes, and 10 to 14 spill into the
        // overflow file.
        writeLines(logger, 0, 15);
        assertEquals(expected(0, 10), lines(dir, "t.txt"));
        assertEquals(expected(10, 15), lines(dir, "t_ovrflw.txt"));

        writeLines(logger, 15, 100);
        logger.close();
        assertEquals(expected(80, 90), lines(dir, "t.txt"));
        assertEquals(expected(90, 100), lines(dir, "t_ovrflw.txt"));
    }

    @Test
    public void restartKeepsWhatTheFilesHold() throws Exception
    {
        File dir= m_tmp.getRoot();
        String path= new File(dir, "t.txt").getPath();
        RolloverLogger logger= new RolloverLogger(path, 200);
        writeLines(logger, 0, 15);
        logger.close();

        // a crash left only the overflow file: it becomes the main file again
        new File(dir, "t.txt").delete();
        logger= new RolloverLogger(path, 200);
        writeLines(logger, 15, 25);
        logger.close();
        assertEquals(expected(10, 20), lines(dir, "t.txt"));
        assertEquals(expected(20, 25), lines(dir, "t_ovrflw.txt"));

        // both files: appending goes on in the overflow file, against the size already written
        logger= new RolloverLogger(path, 200);
        writeLines(logger, 25, 32);
        logger.close();
        assertEquals(expected(20, 30), lines(dir, "t.txt"));
        assertEquals(expected(30, 32), lines(dir, "t_ovrflw.txt"));

        // without a limit nothing overflows
        logger= new RolloverLogger(new File(dir, "u.txt").getPath(), -1);
        // With a limit of -1, all 1000 bytes go to the one file.
        writeLines(logger, 0, 100);
        logger.close();
        assertEquals(expected(0, 100), lines(dir, "u.txt"));
        assertFalse(new File(dir, "u_ovrflw.txt").exists());
    }

    @Test
    public void overflowNameKeepsADottedDirectory() throws Exception
    {
        File dir= m_tmp.newFolder("logs.d");
        // The file name has no extension, so the suffix is added to the name itself, and the
        // assertion expects the dot in the directory name to be left alone.
        RolloverLogger logger= new RolloverLogger(new File(dir, "t").getPath(), 200);
        writeLines(logger, 0, 15);
        logger.close();
        assertEquals(expected(10, 15), lines(dir, "t_ovrflw"));
    }
}
