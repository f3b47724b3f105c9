/*
 * An empty marker interface that declares no constants or methods.
 */
package com.bradetec.util.debug;

public interface DebugConstants
{
}
