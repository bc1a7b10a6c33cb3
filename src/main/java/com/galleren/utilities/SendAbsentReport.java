/*
 * Declares a public class with no fields or methods of its own.
 */
package com.galleren.utilities;

public class SendAbsentReport {
}
