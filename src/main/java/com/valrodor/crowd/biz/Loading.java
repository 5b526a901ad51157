/*
 * Declares Loading, an empty class with no fields or methods.
 */
package com.valrodor.crowd.biz;

public class Loading {
}
