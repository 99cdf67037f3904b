/*
 * Keeps string pairs in one record store, one record per key, holding the key and then the value
 * as writeUTF strings. put and get each open the store, find the key's record with findRecordId
 * and a NameFilter, and close the store. findRecordId and close therefore need the store already
 * open. put overwrites a found record or adds a new one; get returns null when no record has the
 * key.
 */
package app.activate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class KeyValueStore {
	String storeName;
	RecordStore store = null;

	KeyValueStore(String s) {
		// The store name is a fixed prefix plus the given name.
		storeName = (new StringBuffer()).append("hyju_").append(s).toString();
		System.out.println(storeName);
	}

	public final void put(String key, String value) throws Exception {
		byte btemp[] = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e2) {
			throw new Exception((new StringBuffer("rms name = "))
					.append(storeName).toString());
		}
		int recordid = findRecordId(key);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(key);
		dos.writeUTF(value);
		btemp = baos.toByteArray();
		baos.close();
		dos.close();
		// For a missing key the id is -1, so getRecord throws and control moves on to addRecord;
		// an existing id is overwritten.
		try {
			store.getRecord(recordid);
			store.setRecord(recordid, btemp, 0, btemp.length);
		} catch (Exception e1) {
			try {
				store.addRecord(btemp, 0, btemp.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		close();
	}

	public final String get(String key) throws Exception {
		byte btemp[] = null;
		String value = null;
		try {
			// Opened with create, so reading a new store finds nothing instead of failing.
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception _ex) {
		}
		int recordid = findRecordId(key);
		if (recordid > -1) {
			btemp = store.getRecord(recordid);
			ByteArrayInputStream bais = new ByteArrayInputStream(btemp);
			DataInputStream dis = new DataInputStream(bais);
			// skip the stored key
			dis.readUTF();
			value = dis.readUTF();
			dis.close();
			bais.close();
		}
		close();
		return value;
	}

	/**
	 * Without a comparator, duplicate keys return whichever match the enumeration yields first.
	 * Any error gives -1.
	 */
	public final int findRecordId(String key) {
		int firstRecordId = -1;
		RecordEnumeration re = null;
		NameFilter nameFilter = new NameFilter(key);
		try {
			re = store.enumerateRecords(nameFilter, null, false);
			if (re.hasNextElement()) {
				firstRecordId = re.nextRecordId();
			}
		} catch (Exception _ex) {
		}
		return firstRecordId;
	}

	/**
	 * Clears the field so the next put or get opens the store again.
	 */
	public final void close() throws Exception {
		store.closeRecordStore();
		store = null;
	}

}
