/*
 * Base class for stored records: each record carries a public id and a DBtimestamp. Records can be
 * shallow-copied through clone, or promoted into an instance of their own class or a subclass by
 * copying public field values.
 */
package com.fenrerix.neotrack.db;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class DBStorable implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String id;
	public Date DBtimestamp;
	
	/**
	 * Cloneable is implemented, so Object.clone succeeds here, and it makes a shallow copy.
	 */
	public DBStorable getCopy() throws CloneNotSupportedException {
		return (DBStorable) clone();
	}
	
	@SuppressWarnings("unchecked")
	public static <A> A promote(DBStorable of, Class<A> as) throws InstantiationException, IllegalAccessException {
		// Returns null unless the target class is the runtime class of of or a subclass of it.
		if(!of.getClass().isAssignableFrom(as))
			return null;
		
		A instance = as.newInstance();
		for(Field f : of.getClass().getFields()) {
			if(f.isEnumConstant() || f.isSynthetic())
				continue;
			int mod = f.getModifiers();
			if((mod & (Modifier.STATIC|Modifier.NATIVE|Modifier.ABSTRACT)) != 0)
				continue;
			try {
				Object obj = f.get(of);
				// Null values are skipped, so the new instance keeps its own initializers. A field
				// that cannot be read or set is silently left as it is.
				if(obj != null)
					f.set(instance, obj);
			} catch(Exception ignore) {}
		}
		
		return instance;
	}
}
