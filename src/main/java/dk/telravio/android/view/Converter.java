/*
 * Maps a list item to its display name and optional image URL.
 */
package dk.telravio.android.view;

public abstract class Converter<T> {
	public abstract String getName(T t);
	public String getImageUrl(T t){return null;}
}
