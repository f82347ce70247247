/*
 * A disk-backed key/value store that serializes each value onto the end of a shared content file
 * in the system temporary directory and keeps a serialized key-to-record index beside it.
 * Instances are shared per header through a static registry, and every Map operation first calls
 * open(), which lazily loads the index and opens the content file. put appends a freshly
 * serialized object and rewrites the whole index, while get seeks to the recorded offset and
 * deserializes. A weak in-memory map short-circuits repeated reads, and replaced values stay in
 * the content file until clear() deletes both files.
 */
package org.telrivio.amSpacks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.CRC32;

public class Cache implements Map, Serializable {
	String header = null;

	transient String currentFile = "";
	transient RandomAccessFile objects = null;
	transient Map map = null;
	/**
	 * Entries vanish once a key string is no longer referenced elsewhere, after which get falls
	 * back to reading the disk.
	 */
	transient WeakHashMap ready = new WeakHashMap(); // repository of already
														// got objects

	private Cache() {
	}

	private Cache(String _header) {
		this();
		header = _header;
		p("Creating " + header);
	}

	/**
	 * One instance per header; getCache returns the stored instance rather than building a second
	 * one over the same files.
	 */
	public static Map<String, Cache> Caches = new TreeMap<String, Cache>();

	public static Cache getCache(String _header) {
		Cache c = Caches.get(_header);
		if (c != null) {
			c.p("Reusing " + _header);
			return c;
		}

		c = new Cache(_header);
		Caches.put(_header, c);
		return c;

	}

	public boolean containsKey(Object key) {

		try {
			open();
			return map.containsKey(key);
		} catch (Exception exc) {
			err(exc);
			return false;
		}

	}

	public Set keySet() {

		try {
			open();
			return map.keySet();
		} catch (Exception ex) {
			err(ex);
			return null;
		}

	}

	/**
	 * Each value gets its own ObjectOutputStream, and so its own stream header, which lets get
	 * start a new ObjectInputStream exactly at the stored offset; an existing key gets a fresh
	 * timestamp and is pointed at the new copy.
	 */
	public synchronized Object put(final String key, Object v) {

		try {
			open();

			record_ record = (record_) map.get(key);
			if (record == null) {
				record = new record_();
				record.pos = objects.length();
				map.put(key, record);
				p("Adding " + key);
			}

			else {
				p("Repleacing " + key + ", aged " + record.age() + " days");
				record.New();
				record.pos = objects.length();
			}

			objects.seek(objects.length());
			ObjectOutputStream ow = new ObjectOutputStream(new raOutputStream(objects));
			ow.writeObject(v);
			saveMap();
		} catch (IOException io) {
			io.printStackTrace();

			// An IOException whose message contains "Bad file" wipes both files through clear().
			if (io != null && io.getMessage() != null)
				if (io.getMessage().indexOf("Bad file") >= 0) {
					clear();
				}

		} catch (Exception exc) {
			p("PROBLEM: Cannot put " + key);
			err(exc);

		}

		// The value enters the weak map even when the disk write failed, so later gets in this run
		// can still return it.
		ready.put(key, v);
		return v;

	}

	private void saveMap() throws Exception {
		ObjectOutputStream mw = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(
				currentFile + ".index"), 8000));
		try {
			mw.writeObject(map);
			mw.flush();
		} finally {
			mw.close();
		}
	}

	public synchronized Object get(String key) {

		long cp = -17;
		long skip = -17;
		record_ record = null;

		Object v = ready.get(key);
		if (v != null)
			return v;

		try {
			open();

			record = (record_) map.get(key);
			if (record == null)
				return null;

			// Age is compared in whole days; the default of Integer.MAX_VALUE means records never
			// expire.
			if (record.age() > cacheExpirationTime) {
				p(key + " in " + header + " at " + currentFile + " has age " + record.age()
						+ " days. Too old, ignored.");
				return null;
			}

			// The move is made relative to the real file pointer, which buffering may have pushed
			// past the previous object. For example, with the pointer at 100 and pos 250 it skips
			// 150, and with pos 40 the skip is -60, so it seeks to 40.
			cp = objects.getFilePointer();
			skip = record.pos - cp;
			if (skip != 0) {
				if (skip > 0 && skip < Integer.MAX_VALUE)
					objects.skipBytes((int) skip);

				else
					objects.seek(record.pos);
			}
			ObjectInputStream ois = new ObjectInputStream(new raInputStream(objects));
			v = ois.readObject();
			p(key + " aged " + record.age() + " loaded");

		} catch (InvalidClassException exc) {
			p("Local class not compatible for " + key);
			String m = exc.getMessage();
			if (m != null)
				p(m);
			return null;

		} catch (Exception ex) {
			if (record != null)
				p("PROBLEM: Cannot get " + key + " pos " + record.pos);
			else
				p("R=null");
			err(ex);

			return null;
		}

		if (v != null)
			p(v.getClass().getName());
		else
			p("NULL!!!");

		// empty arrays and collections are treated as missing
		try {
			// Array.getLength throws for non-arrays and for null, so those cases fall into the
			// catch, where only an empty Collection is turned into a miss.
			if (Array.getLength(v) == 0) {
				p("Zero size array ignored for " + key);
				return null;
			}
			return v;
		} catch (Exception exc) {
			if (v instanceof Collection) {
				try {
					if (((Collection) v).size() == 0) {
						p("Zero size collection ignored for " + key);
						return null;
					}
				} catch (Exception exc1) {
				}
			}
		}

		return v;
	}

	/**
	 * The temporary directory is found by creating and deleting a throwaway file on every call,
	 * and the index is reloaded only when none is loaded or the path changed. For example, header
	 * "Test" uses Test.index and Test.content there.
	 */
	void open() throws Exception {
		// locate the system temporary directory
		File tf = File.createTempFile("aupTemporaryFile", "b12345");
		File cf = tf.getParentFile();
		tf.delete();
		String fn = cf.getAbsolutePath();
		if (!(fn.endsWith("/") || fn.endsWith("\\") || fn.endsWith(File.separator)))
			fn += File.separator;
		fn += header;
		if (map == null || !fn.equals(currentFile)) {
			File f_idx = new File(fn + ".index");
			FileInputStream ostream = null;
			if (!f_idx.exists()) {
				map = new TreeMap<String, record_>();
				p(" creating ");
			} else
				try {
					ostream = new FileInputStream(f_idx);
					ObjectInputStream ois = new ObjectInputStream(ostream);
					map = (Map) ois.readObject();
					ois.close();
					ostream.close();
				} catch (Exception exc) {
					System.out.println("Cant read " + f_idx.getAbsolutePath());
					exc.printStackTrace();
					if (ostream != null)
						ostream.close();
					map = new TreeMap<String, record_>();
					err(exc);
				}

			File f_main = new File(fn + ".content");
			objects = new RandomAccessFile(f_main, "rw");
			currentFile = fn;
		}

	}

	/**
	 * As a non-static inner class, each record refers to its Cache, and that reference is written
	 * as null in the index because writeReplace returns null.
	 */
	class record_ implements Serializable {
		long created;
		long pos;

		record_() {
			New();
			pos = -1;
		}

		/**
		 * Milliseconds since creation are divided by 86,400,000 and truncated, so 36 hours gives
		 * 1.
		 */
		int age() {
			long ag = System.currentTimeMillis() - created;
			return (int) (ag / (24 * 60 * 60 * 1000));
		}

		void New() {
			created = System.currentTimeMillis();
		}
	}

	

	class _raInputStream extends InputStream {
		RandomAccessFile file = null;

		public _raInputStream(RandomAccessFile f) {
			file = f;
		}

		public int read() throws IOException {
			return file.read();
		}

		public int read(byte[] b) throws IOException {

			return read(b, 0, b.length);
		}

		/**
		 * readFully throws when fewer than len bytes remain; the pointer is then restored and
		 * InputStream's byte-by-byte read returns the partial count, or -1 at end of file.
		 */
		public int read(byte b[], int off, int len) throws IOException {
			long pointer = file.getFilePointer();
			try {

				file.readFully(b, off, len);
				
				return len;
			} catch (Exception exc) {
				file.seek(pointer);
				return super.read(b, off, len);
			}

		}

	}

	class raInputStream extends InputStream {
		InputStream file = null;

		public raInputStream(RandomAccessFile f) {
			// The 1000-byte buffer is the only path for reads, since this wrapper overrides just
			// the single-byte read.
			file = new BufferedInputStream(new _raInputStream(f), 1000);
		}

		public int read() throws IOException {
			
			return file.read();
		}
	}

	class raOutputStream extends OutputStream {
		RandomAccessFile file = null;

		public raOutputStream(RandomAccessFile f) {
			file = f;
		}

		/**
		 * Writes go straight to the file one byte at a time, without buffering.
		 */
		public void write(int b) throws IOException {
			file.write(b);
		}

	}

	public int size() {
		try {
			open();

			return map.size();
		} catch (Exception ex) {
			err(ex);
			return 0;
		}
	}

	public boolean isEmpty() {
		try {
			open();
			return map.size() == 0;
		} catch (Exception ex) {
			err(ex);
			return true;
		}

	}

	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("Method containsValue() not yet implemented for "
				+ this.getClass().getName());
	}

	public synchronized Object remove(Object key) {
		// The value is read first so it can be returned; the content bytes stay in the file.
		Object v = get(key);
		try {
			open();
			map.remove(key);
			ready.remove(key);
			saveMap();
		} catch (Exception exc) {
			err(exc);
		}

		p("Removed " + key);
		return v;
	}

	public void putAll(Map t) {
		Iterator iter = t.keySet().iterator();
		while (iter.hasNext()) {
			Object k = iter.next();
			put(k.toString(), t.get(k));
		}
	}

	public synchronized void clear() {

		try {
			open();
			map.clear();
			ready.clear();
			objects.close();
			// With map null and currentFile reset to "", the next open() builds a new empty index
			// and reopens the content file.
			map = null;
			objects = null;

			// delete files
			File fm = new File(currentFile + ".index");
			File fv = new File(currentFile + ".content");
			if (fm.exists() || fv.exists()) {
				fm.delete();
				fv.delete();
				p(header + " at " + currentFile + " DELETED.");
			}

		} catch (Exception exc) {
			err(exc);

		}
		currentFile = "";
	}

	public Collection values() {
		throw new UnsupportedOperationException("Method values() not yet implemented for "
				+ this.getClass().getName());
	}

	public Set entrySet() {
		throw new UnsupportedOperationException("Method entrySet() not yet implemented for "
				+ this.getClass().getName());
	}

	public boolean equals(Object o) {

		try {
			// A null or non-Cache argument throws inside the try and yields false.
			return header.equals(((Cache) o).header);
		} catch (Exception ex) {
			Cache.this.err(ex);
			return false;
		}
	}

	// compatibility Cache-Map
	public Object get(Object key) {
		// key.toString() means a null key throws here.
		return get(key.toString());
	}

	public Object put(Object key, Object value) {

		return put(key.toString(), value);
	}

	public Object getget(final String key) {
		return get(key);
	}

	public void putput(final String key, Object ob) {
		put(key, ob);
	}

	public void p(String s) {
	}

	/**
	 * Serializing a Cache writes null in its place.
	 */
	Object writeReplace() throws ObjectStreamException {
		return null;
	}

	static CRC32 checksum = new CRC32();

	/**
	 * The single static CRC32 is reset on every call, and the bytes use the platform's default
	 * charset.
	 */
	public static long getSignature(String x) {

		checksum.reset();
		checksum.update(x.getBytes());
		return checksum.getValue();
	}

	private int cacheExpirationTime = Integer.MAX_VALUE;

	/**
	 * A first run prints null for all keys, and a later run can read the values this run
	 * persisted, with I2 holding its replaced content.
	 */
	public static void main(String args[]) {
		Cache c = Cache.getCache("Test");
		System.out.println("I1=" + c.get("I1"));
		System.out.println("I2=" + c.get("I2"));
		System.out.println("I3=" + c.get("I3"));
		System.out.println("must not fine " + c.get("not present"));
		c.put("I1", "III1 content");
		c.put("I2", "III2 content");
		c.put("I3", "III3 content");
		c.put("I2", "III2Replaced content");

	}

	private void err(Exception exc) {
		exc.printStackTrace();		
	}

	/**
	 * The limit is counted in whole days, compared with record.age().
	 */
	public void setCacheExpirationTime(int cacheExpirationTime) {
		this.cacheExpirationTime = cacheExpirationTime;
	}

	public int getCacheExpirationTime() {
		return cacheExpirationTime;
	}
}
