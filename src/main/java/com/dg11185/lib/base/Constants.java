/*
 * Declares a public class that has no fields or methods.
 */
package com.dg11185.lib.base;

public class Constants {
}
