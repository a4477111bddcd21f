/*
 * A label and value pair, for example one custom profile field.
 */
package com.wellaren.model;

/**
 * One labelled value of a card row.
 */
public final class ForumStatItem {
	public String label;
	public String value;
}
