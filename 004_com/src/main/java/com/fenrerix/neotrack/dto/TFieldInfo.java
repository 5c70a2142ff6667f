/*
 * Plain holder of a field's display details; unlike most of these classes, it is not Serializable.
 */
package com.fenrerix.neotrack.dto;

public class TFieldInfo {
	public String name;
	public String shortName;
	public String tip;
	public int width;
	public String type;
	public String category;
	public String perm;
}
