package com.obdeno.common.util;

/** Marks a class whose names must survive shrinking (read by reflection or from JSON). */
public interface NoProguard {
}
