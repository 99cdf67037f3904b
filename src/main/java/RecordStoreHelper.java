/*
 * Stores byte arrays by record index in named MIDP record stores. Each call opens the store, does
 * one write or read and closes it again, so the store field holds an open store only during a
 * call. writeRecord creates the store if needed and pads it so index ni exists. readRecord returns
 * null when the store is missing, the index is absent or a read fails.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper
{
	public boolean writeRecord(String rsname, int ni, byte[] rc)
	{
		boolean result = false;

		try
		{
			store = RecordStore.openRecordStore(rsname, true);
		}
		catch (RecordStoreException ex)
		{
			store = null;
		}

		if (store == null)
		{
			return false;
		}

		try
		{
			int count = store.getNumRecords();
			// Record ids start at 1, so adding records up to ni makes id ni exist when ids run
			// from 1 without gaps. With 2 records and ni 4, ids 3 and 4 are added empty.
			if (ni > count)
			{
				// pad with empty records up to the requested index
				for (int i = count; i < ni; ++i)
				{
					store.addRecord(null, 0, 0);
				}
			}
			// Only id ni is overwritten. An ni below 1 writes nothing yet still returns true.
			for (int i = 1; i <= store.getNumRecords(); ++i)
			{
				if (i != ni)
					continue;
				store.setRecord(i, rc, 0, rc.length);
			}
			result = true;
		}
		catch (RecordStoreException ex)
		{
		}

		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
		// A write that threw returns false.
		return result;
	}

	public byte[] readRecord(String rsname, int ni)
	{
		boolean result = false;

		try
		{
			// Opened without create, so a missing store throws and the method returns null.
			store = RecordStore.openRecordStore(rsname, false);
		}
		catch (RecordStoreException ex)
		{
			store = null;
		}

		if (store == null)
		{
			return null;
		}

		byte[] rctemp = null;
		try
		{
			for (int i = 1; i <= store.getNumRecords(); ++i)
			{
				if (i != ni)
					continue;
				rctemp = store.getRecord(i);
				result = true;
			}
		}
		catch (RecordStoreException ex)
		{
		}
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
		if (result)
		{
			return rctemp;
		}
		return null;
	}

	public void deleteStore(String rsname)
	{
		try
		{
			RecordStore.deleteRecordStore(rsname);
		}
		catch (RecordStoreException recordStoreException)
		{
		}
	}

	private RecordStore store;

	String label;

}
