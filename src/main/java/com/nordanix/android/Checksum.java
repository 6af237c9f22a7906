/*
 * Holds two fixed long constants, named as a resource file's checksum and size.
 */
package com.nordanix.android;

public class Checksum {

	public static final long RESOURCE_FILE_CHECKSUM = 1130500751158L;
	public static final long RESOURCE_FILE_SIZE = 271995792L;
}
