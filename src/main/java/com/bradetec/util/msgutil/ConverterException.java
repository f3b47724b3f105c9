/*
 * Unchecked exception that the converters use to report a failed conversion, optionally wrapping
 * the exception that caused it.
 */
package com.bradetec.util.msgutil;

public class ConverterException extends RuntimeException
{

    public ConverterException(String message, Exception cause)
    {
        super(message, cause);
    }

    public ConverterException(Exception cause)
    {
        super(cause);
    }

    public ConverterException(String message)
    {
        super(message);
    }

}
