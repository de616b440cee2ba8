/*
 * Declares UpdateDialog as an empty class with no fields or methods.
 */
package com.belvitra.haowuchinapurchase.widget;

public class UpdateDialog {
}
