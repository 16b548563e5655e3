/*
 * PopUpWindow is an empty public class with no fields or methods.
 */
package com.dg11185.ui;

public class PopUpWindow {
}
