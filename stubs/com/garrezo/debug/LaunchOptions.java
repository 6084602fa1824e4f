package com.garrezo.debug;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the process of a program run on a
 * device; the hardware launch gives it its members.
 */
public class LaunchOptions {
}
