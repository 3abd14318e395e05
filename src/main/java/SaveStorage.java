/*
 * Keeps one byte array per named RecordStore in record 1, reads it back, checks whether a store
 * name exists, and converts a buffer to a long. saveRecord tries to overwrite record 1 first and
 * adds it when that ID is missing. loadRecord opens with creation allowed, so a name never saved
 * returns null instead of failing. Storage errors come back as RecordStoreException carrying the
 * store name.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStorage {
	public static void saveRecord(byte[] bf, String name) throws RecordStoreException {
		RecordStore rs = null;
		try {
			// update existing
			rs = RecordStore.openRecordStore(name, true);
			// In a store that was just created, record 1 does not exist yet, so setRecord throws
			// InvalidRecordIDException and the add branch below runs.
			rs.setRecord(1, bf, 0, bf.length);
			rs.closeRecordStore();
			return;

		} catch (InvalidRecordIDException ex) {
			// record not existing: create new
			try {
				rs.closeRecordStore();
				rs = RecordStore.openRecordStore(name, true);
				// In an empty store the first added record gets ID 1, the ID that setRecord and
				// loadRecord use.
				rs.addRecord(bf, 0, bf.length);
				rs.closeRecordStore();
				return;
			} catch (RecordStoreNotOpenException ex2) {
				throw new RecordStoreException("RecordStore not open trying to save " + name + "\n\n" + ex2.toString());
			} catch (RecordStoreFullException ex2) {
				throw new RecordStoreException("RecordStore full trying to save " + name + "\n\n" + ex2.toString());
			} catch (RecordStoreNotFoundException ex2) {
				throw new RecordStoreException("RecordStore not found trying to save " + name + "\n\n" + ex2.toString());
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (RecordStoreNotOpenException ex) {
			throw new RecordStoreException("RecordStore not open trying to update " + name + "\n\n" + ex.toString());
		} catch (RecordStoreFullException ex) {
			if (rs != null)
				rs.closeRecordStore();
			throw new RecordStoreException("RecordStore full trying to update " + name + "\n\n" + ex.toString());
		} catch (RecordStoreNotFoundException ex) {
			throw new RecordStoreException("RecordStore not found trying to update " + name + "\n\n" + ex.toString());
		} catch (RecordStoreException ex) {
			if (rs != null)
				rs.closeRecordStore();
			throw ex;
		}
	}

	public static byte[] loadRecord(String name) throws RecordStoreException {
		byte[] bf = null;

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);

			// An empty store yields null, which bytesToLong turns into 0.
			if (rs.getNumRecords() > 0) {
				bf = rs.getRecord(1);
			}

			rs.closeRecordStore();
			return bf;
		} catch (RecordStoreException ex) {
			// If openRecordStore itself failed, rs is still null and there is nothing to close.
			if (rs != null)
				rs.closeRecordStore();
			throw ex;
		}
	}

	public static boolean exists(String name) {
		// MIDP returns null rather than an empty array when the suite owns no stores.
		String arr[] = RecordStore.listRecordStores();
		if (arr == null)
			return false;

		for (int i = 0; i < arr.length; i ++) {
			if (arr[i].equals(name)) {
				return true;
			}
		}

		return false;
	}

	public static long bytesToLong(byte[] bf) throws IOException {
		if (bf == null) {
			return 0;
		}

		DataInputStream is = new DataInputStream(new ByteArrayInputStream(bf));
		// readLong takes the first 8 bytes as a big-endian long; a shorter buffer throws
		// EOFException, an IOException.
		return is.readLong();
	}
}
