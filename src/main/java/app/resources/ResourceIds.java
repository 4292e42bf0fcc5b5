/*
 * Two integer constants, named for plain and checkbox list rows.
 */
package app.resources;

public final class ResourceIds {
	public static final int listItem = 2131099818;
	public static final int listItemCheckbox = 2131099819;
}
