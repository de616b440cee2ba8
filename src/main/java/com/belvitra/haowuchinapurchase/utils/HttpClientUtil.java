/*
 * Declares an empty class with no fields or methods.
 */
package com.belvitra.haowuchinapurchase.utils;

public class HttpClientUtil {

}
