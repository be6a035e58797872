/*
 * Contract for a hub that registers data listeners and receives data-change notifications.
 */
package dk.telravio.android.control.fragments;

public interface DataHub {

	void addListener(DataListener listener);

	void removeListener(DataListener listener);

	void dataChanged(Object data);
	
	public interface DataListener {

		void dataChanged(Object data);
	}
}
