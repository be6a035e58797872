/*
 * Holds info messages keyed by message id, sorts each into one of three MessageTypes, and persists
 * the whole list by Java serialization to a private file. load reads that file back or yields an
 * empty list, save writes it, and populateFromMessageResponse merges server responses into the map
 * and saves. Counting, filtering and read/delete helpers work on the same map. Server-side read
 * and delete requests go through Services, while local changes call notifyObservers so registered
 * MessageListObserver instances can refresh. Observers are transient, so they are never stored and
 * must be registered again after each load.
 */
package dk.telravio.android.fwk.model;

import android.content.Context;

import dk.telravio.android.control.infocenter.MessageActions;
import dk.telravio.android.control.infocenter.MessageTypes;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MessageResponse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MessageList implements Serializable
{
	/**
	 * Compared against an item's messageType in convertTypeToMessageType.
	 */
	private final static int	KRITISK = 20;
	/**
	 * Compared against an item's fromApp, and checked before KRITISK.
	 */
	private final static int RESTORDRE = 130;

	/**
	 * Action codes passed to Services.updateMessages for marking as read and for deleting.
	 */
	private static final int READ = 0;
	private static final int DELETE = 1;

	private static final long			serialVersionUID		= 3144184094210114753L;
	private static final String	staticmessageListFilename	= "MessageList.bin";

	public interface MessageListObserver
	{
		public void messageListChanged();
	}

	/**
	 * Transient, so deserialization leaves it null; load calls createObserverList to replace it
	 * with an empty list before returning the instance.
	 */
	private transient Collection<MessageListObserver>	observers	= new ArrayList<>();

	public void createObserverList() {
		observers = new ArrayList<>();
	}

	public void addObserver(MessageListObserver observer)
	{
		observers.add(observer);
	}

	public void notifyObservers()
	{
		for (MessageListObserver observer : observers)
		{
			observer.messageListChanged();
		}
	}

	public void removeObserver(MessageListObserver observer)
	{
		observers.remove(observer);
	}

	/**
	 * Keyed by message id; LinkedHashMap keeps insertion order, which the helpers and
	 * getListOfMessageType preserve.
	 */
	private Map<Integer, MessageItem> msgList = new LinkedHashMap<>();

	/**
	 * A non-static inner class, so creating an item needs an enclosing MessageList, and
	 * serializing an item also writes a reference to that list.
	 */
	public class MessageItem implements Serializable
	{
		private static final long	serialVersionUID	= 4077254707066834556L;
		private String				messageBody;
		private int					fromApp;
		private String				fromAppString;
		private int					messageId;
		private String				messageHeader;
		private boolean				isRead;
		private String				createdDate;
		private int					messageType;

		public MessageItem(String messageBody, int fromApp, String fromAppString, int messageId, String messageHeader, boolean read, String createdDate,
				int type)
		{
			this.messageBody = messageBody;
			this.fromApp = fromApp;
			this.fromAppString = fromAppString;
			this.messageId = messageId;
			this.messageHeader = messageHeader;
			this.isRead = read;
			this.createdDate = createdDate;
			this.messageType = type;
		}

		/**
		 * @return the isRead
		 */
		public boolean isRead()
		{
			return isRead;
		}

		/**
		 * @param isRead the isRead to set
		 */
		public void setRead(boolean isRead)
		{
			this.isRead = isRead;
		}

		/**
		 * @return the messageBody
		 */
		public String getMessageBody()
		{
			return messageBody;
		}

		/**
		 * @return the fromApp
		 */
		public int getFromApp()
		{
			return fromApp;
		}

		/**
		 * @return the fromAppString
		 */
		public String getFromAppString()
		{
			return fromAppString;
		}

		/**
		 * @return the messageId
		 */
		public int getMessageId()
		{
			return messageId;
		}

		/**
		 * @return the messageHeader
		 */
		public String getMessageHeader()
		{
			return messageHeader;
		}

		/**
		 * @return the createdDate
		 */
		public String getCreatedDate()
		{
			return createdDate;
		}

		/**
		 * @return the messageType
		 */
		public int getMessageType()
		{
			return messageType;
		}
	}

	/**
	 * Overwrites the private file with the whole object graph, items included; an IOException is
	 * logged and shown as a long toast rather than thrown.
	 */
	public void save(Context context)
	{
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(MessageList.staticmessageListFilename, Context.MODE_PRIVATE));
			try
			{
				oos.writeObject(this);
			}
			finally
			{
				oos.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			String message = String.format("Could not store messaglist. %s", e.getMessage());
			LMLogger.e("messagelist", message);
			LMViewUtils.showToastLong(context, message);
		}
	}

	/**
	 * Any failure is logged, including a missing file on first run or stored classes that no
	 * longer match serialVersionUID. A new empty list is then returned, so the result is never
	 * null.
	 */
	public static MessageList load(Context context)
	{
		MessageList loadedInstance = null;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput(MessageList.staticmessageListFilename));
			try
			{
				loadedInstance = (MessageList) ois.readObject();
				if (loadedInstance != null)
					loadedInstance.createObserverList();
			}
			finally
			{
				ois.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String message = String.format("Could not load messagelist. %s", e.getMessage());
			LMLogger.e("messagelist", message);
		}
		if (null == loadedInstance)
		{
			// Ok, create new fresh list
			loadedInstance = new MessageList();
		}
		return loadedInstance;
	}

	public int getNumberOfUnReadType(MessageTypes atype)
	{
		int count = 0;

		for (Map.Entry<Integer, MessageItem> listItem : msgList.entrySet())
		{
			if (!listItem.getValue().isRead)
			{
				if (convertTypeToMessageType(listItem.getValue().getMessageType(), listItem.getValue().getFromApp()) == atype)
					count++;
			}
		}
		return count;
	}

	public int getNumberOfType(MessageTypes atype)
	{
		int count = 0;

		for (Map.Entry<Integer, MessageItem> listItem : msgList.entrySet())
		{

			if (convertTypeToMessageType(listItem.getValue().getMessageType(), listItem.getValue().getFromApp()) == atype)
				count++;

		}
		return count;
	}

	public int getNumerOfMessages()
	{
		return msgList.values().size();
	}

	/**
	 * Ids come in the map's insertion order; callers get a separate list, so they can change the
	 * map while looping over it.
	 */
	public ArrayList<Integer> getIdsOfType(MessageTypes atype)
	{
		ArrayList<Integer> ids = new ArrayList<>();
		for (Map.Entry<Integer, MessageItem> listItem : msgList.entrySet())
		{
			if (convertTypeToMessageType(listItem.getValue().getMessageType(), listItem.getValue().getFromApp()) == atype)
				ids.add(listItem.getKey());
		}
		return ids;
	}

	/**
	 * fromApp is checked first. For example, type 20 with fromApp 130 gives RESTORDRE, type 20
	 * with any other fromApp gives KRITISKE, and anything else gives GENERELLE, so each item
	 * belongs to exactly one type.
	 */
	private MessageTypes convertTypeToMessageType(int inputType, int inputFromApp)
	{
		if (inputFromApp == RESTORDRE)
			return MessageTypes.RESTORDRE;

		if (inputType == KRITISK)
			return MessageTypes.KRITISKE;

		// Everything else is GENERELLE
		return MessageTypes.GENERELLE;
	}

	/**
	 * Only sends the request for the matching ids and does not change the local map. Observers are
	 * notified as soon as the request is handed to Services, whatever the callback later reports.
	 */
	public void updateAllOfTypeToAction(MessageTypes atype, MessageActions actions, final CallBack<Empty> closeDialog, Context context)
	{
		synchronized (this.msgList)
		{
			ArrayList<Integer> list = getIdsOfType(atype);
			this.updateMessages(list, actions, closeDialog, context);
		}
		this.notifyObservers();
	}

	/**
	 * Ids are collected first and removed afterwards, so the map is not modified while it is
	 * iterated. Nothing is saved here.
	 */
	public void removeAllTypes(MessageTypes atype)
	{
		synchronized (this.msgList)
		{
			ArrayList<Integer> list = getIdsOfType(atype);
			for (Integer id : list)
			{
					msgList.remove(id);
			}
		}
		this.notifyObservers();
	}

	public void setAllTypeToRead(MessageTypes atype)
	{
		ArrayList<Integer> list = getIdsOfType(atype);
		for (Integer id : list)
		{
			msgList.get(id).isRead = true;
		}
		this.notifyObservers();
	}

	/**
	 * Unknown ids are ignored, but observers are notified either way.
	 */
	public void setIdToRead(int id)
	{
		if (msgList.containsKey(id))
			msgList.get(id).isRead = true;
		this.notifyObservers();
	}

	public void removeItem(int id)
	{
		synchronized (this.msgList)
		{
			this.msgList.remove(id);
		}
		this.notifyObservers();
	}

	/**
	 * Maps DELETE to code 1 and every other action to code 0.
	 */
	public void updateMessages(ArrayList<Integer> ids, MessageActions actions, CallBack<Empty> callback, Context context) {

		// Slet beskeder
		if(actions == MessageActions.DELETE)
			Services.getInstance().updateMessages(ids, DELETE, callback, context);
		else {
			//set læst
			Services.getInstance().updateMessages(ids, READ, callback, context);
		}
	}

	/**
	 * Because every item maps to exactly one of the three types, this equals the number of unread
	 * items.
	 */
	public int getNumberOfUnreadTotal()
	{
		return getNumberOfUnReadType(MessageTypes.GENERELLE) + getNumberOfUnReadType(MessageTypes.KRITISKE) + getNumberOfUnReadType(MessageTypes.RESTORDRE);
	}

	public int getNumberOfMessagesTotal()
	{
		return msgList.keySet().size();
	}

	/**
	 * Returns copies, so marking a returned item as read leaves the stored item and
	 * getNumberOfUnReadType unchanged.
	 */
	public Map<Integer, MessageItem> getListOfMessageType(MessageTypes messageType)
	{

		Map<Integer, MessageItem> newList = new LinkedHashMap<>();
		synchronized (this.msgList)
		{
			final Iterator<Map.Entry<Integer, MessageItem>> it = msgList.entrySet().iterator();
			while (it.hasNext())
			{
				final Map.Entry<Integer, MessageItem> entry = it.next();
				if (convertTypeToMessageType(entry.getValue().getMessageType(), entry.getValue().getFromApp()) == messageType)
				{
					MessageItem item = entry.getValue();
					MessageItem newItem = new MessageItem(item.getMessageBody(), item.getFromApp(), item.getFromAppString(), item.getMessageId(),
							item.getMessageHeader(), item.isRead(), item.getCreatedDate(), item.getMessageType());

					newList.put(entry.getKey(), newItem);
				}
			}
		}

		return newList;

	}

	/**
	 * Items are keyed by message id, so a message already held is replaced and keeps its position,
	 * new ids are appended, and messages absent from the response stay. The merged list is saved
	 * before observers are told.
	 */
	public void populateFromMessageResponse(ArrayList<MessageResponse> messages, final Context context)
	{
		synchronized (this.msgList)
		{
			for (MessageResponse m : messages)
			{
				MessageItem item = new MessageItem(m.getMessageBody(), m.getFromApp(), m.getFromAppString(), m.getMessageId(), m.getMessageHeader(),
						m.isRead(), m.getCreatedDate(), m.getMessageType());

				msgList.put(m.getMessageId(), item);

			}
			this.save(context);
		}
		this.notifyObservers();

	}

	/**
	 * Neither saves nor notifies observers; PersistentState.clear saves afterwards.
	 */
	public void clear() {
		synchronized (this.msgList)
		{
			msgList.clear();
		}
	}
}
