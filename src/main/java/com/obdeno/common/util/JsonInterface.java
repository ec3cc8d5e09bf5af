package com.obdeno.common.util;

/** Marks a class that is filled from JSON. */
public interface JsonInterface {
}
