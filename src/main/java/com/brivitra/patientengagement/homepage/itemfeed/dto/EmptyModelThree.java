/*
 * Empty class with no declared fields, constructors or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

public class EmptyModelThree {
}
