package dk.telravio.android.view;

/**
 * Adds the read-only flag and the item count shown for each favourite list.
 */
public abstract class FavouriteListConverter<T> extends Converter<T> {
    
	/**
	 * False appends " (Skrivebeskyttet)" to the row name.
	 */
	public abstract boolean getAllowChanges(T t);

	public abstract int getSubItemCount(T t);
}
