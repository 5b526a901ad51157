/*
 * Declares DaiqiangFailEntity, an empty class with no fields or methods.
 */
package com.valrodor.crowd.entity;

public class DaiqiangFailEntity {
}
