/*
 * Maps a namespace URI to the matching Schema implementation; the no-argument form defaults to
 * SchemaV2Impl.
 */
package com.bradetec.util.msgutil.impl;

public class SchemaFactory
{
    public static Schema newSchema()
    {
        return new SchemaV2Impl();
    }

    public static Schema newSchema(String namespace)
    {
        // A null namespace throws NullPointerException, and an unrecognised one yields null, so
        // callers must check the result.
        if (namespace.equals(SchemaV2Impl.URI))
        {
            return new SchemaV2Impl();
        }
        else if (namespace.equals(SchemaV1Impl.URI))
        {
            return new SchemaV1Impl();
        }
        else if (namespace.equals(SchemaEsbmsgImpl.URI))
        {
            return new SchemaEsbmsgImpl();
        }
        else
        {
            return null;
        }
    }
}
