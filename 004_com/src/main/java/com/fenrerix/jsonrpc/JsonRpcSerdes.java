package com.fenrerix.jsonrpc;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Maps Java values to json-simple values and back, following the declared (generic) types.
 * Objects travel as their public instance fields; an object whose class differs from the
 * declared one carries its class name under CLASS_HINT, as ClassMapper.getName decides.
 */
public class JsonRpcSerdes {

	/** No Java field can have this name, so it never clashes with a field. */
	public static final String CLASS_HINT = "class";
	/** A throwable's message, which has no public field of its own. */
	public static final String MESSAGE = "message";

	@SuppressWarnings("unchecked")
	public static Object serializeType(Object v, Type declared, ClassMapper mapper, ClassMapper.MapMode mode) {
		if (v == null || v instanceof String || v instanceof Boolean)
			return v;
		if (v instanceof Number)
			return (v instanceof Float) ? Double.valueOf(v.toString()) : v;
		if (v instanceof Character || v instanceof Enum)
			return v.toString();
		if (v instanceof Date)
			return ISO8601DateParser.toString((Date) v);
		if (v instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) v);
		if (v.getClass().isArray()) {
			JSONArray arr = new JSONArray();
			Type et = elementType(declared, v.getClass().getComponentType());
			for (int ii = 0, l = Array.getLength(v); ii < l; ii++)
				arr.add(serializeType(Array.get(v, ii), et, mapper, mode));
			return arr;
		}
		if (v instanceof Collection) {
			JSONArray arr = new JSONArray();
			Type et = elementType(declared, Object.class);
			for (Object o : (Collection<?>) v)
				arr.add(serializeType(o, et, mapper, mode));
			return arr;
		}
		if (v instanceof Map) {
			JSONObject obj = new JSONObject();
			Type vt = typeArgument(declared, 1);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				obj.put(String.valueOf(e.getKey()), serializeType(e.getValue(), vt, mapper, mode));
			return obj;
		}
		return serializeObject(v, rawClass(declared), mapper, mode);
	}

	@SuppressWarnings("unchecked")
	public static JSONObject serializeObject(Object v, Class<?> declared, ClassMapper mapper, ClassMapper.MapMode mode) {
		JSONObject obj = new JSONObject();
		Class<?> cls = v.getClass();
		String hint;
		if (mapper != null && mode != null)
			hint = mapper.getName(cls, declared, mode);
		else
			hint = cls == declared ? null : cls.getName();
		if (hint != null)
			obj.put(CLASS_HINT, hint);
		if (v instanceof Throwable)
			obj.put(MESSAGE, ((Throwable) v).getMessage());
		for (Field f : cls.getFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
				continue;
			try {
				obj.put(f.getName(), serializeType(f.get(v), f.getGenericType(), mapper, mode));
			} catch (IllegalAccessException e) {
				// a public field of a class this package can't reach is left out
			}
		}
		return obj;
	}

	public static Object deserializeObject(Class<?> cls, JSONObject json) {
		return deserializeObject(cls, json, null);
	}

	public static Object deserializeObject(Class<?> cls, JSONObject json, ClassMapper mapper) {
		try {
			return deserializeType(cls, json, mapper);
		} catch (InstantiationException | IllegalAccessException e) {
			JsonRpcException ex = new JsonRpcException("Cannot build " + cls.getName());
			ex.initCause(e);
			throw ex;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object deserializeType(Type type, Object json, ClassMapper mapper)
			throws InstantiationException, IllegalAccessException {
		Class<?> cls = rawClass(type);
		if (json == null)
			return cls.isPrimitive() ? defaultValue(cls) : null;
		// A value declared as Object stays JSON: a class hint is followed only within a declared class.
		if (cls == Object.class)
			return json;
		if (cls == String.class)
			return json.toString();
		if (cls == boolean.class || cls == Boolean.class)
			return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
		if (cls == char.class || cls == Character.class) {
			String s = json.toString();
			return s.length() > 0 ? s.charAt(0) : (cls.isPrimitive() ? defaultValue(cls) : null);
		}
		if (cls.isPrimitive() || Number.class.isAssignableFrom(cls))
			return toNumber(cls, json);
		if (cls == Date.class) {
			if (json instanceof Number)
				return new Date(((Number) json).longValue());
			try {
				return ISO8601DateParser.parse(json.toString());
			} catch (java.text.ParseException e) {
				throw new JsonRpcException("Bad date: " + json);
			}
		}
		if (cls.isEnum())
			return Enum.valueOf((Class<Enum>) cls, json.toString());
		if (cls == byte[].class && json instanceof String)
			return Base64.getDecoder().decode((String) json);
		if (cls.isArray()) {
			List<?> src = (List<?>) json;
			Type et = elementType(type, cls.getComponentType());
			Object arr = Array.newInstance(cls.getComponentType(), src.size());
			for (int ii = 0; ii < src.size(); ii++)
				Array.set(arr, ii, deserializeType(et, src.get(ii), mapper));
			return arr;
		}
		if (Collection.class.isAssignableFrom(cls)) {
			Collection<Object> col = java.util.Set.class.isAssignableFrom(cls)
					? new LinkedHashSet<Object>() : new ArrayList<Object>();
			Type et = elementType(type, Object.class);
			for (Object o : (List<?>) json)
				col.add(deserializeType(et, o, mapper));
			return col;
		}
		if (Map.class.isAssignableFrom(cls)) {
			Map<Object, Object> map = new HashMap<Object, Object>();
			Type kt = typeArgument(type, 0), vt = typeArgument(type, 1);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet())
				map.put(deserializeType(kt, e.getKey(), mapper), deserializeType(vt, e.getValue(), mapper));
			return map;
		}
		if (!(json instanceof JSONObject))
			throw new InstantiationException("Expected an object for " + cls.getName() + ": " + json);
		return readObject(cls, (JSONObject) json, mapper);
	}

	private static Object readObject(Class<?> cls, JSONObject json, ClassMapper mapper)
			throws InstantiationException, IllegalAccessException {
		String hint = (String) json.get(CLASS_HINT);
		if (hint != null) {
			Class<?> hc = mapper != null ? mapper.forName(hint) : null;
			if (hc == null) {
				try {
					hc = Class.forName(hint, false, JsonRpcSerdes.class.getClassLoader());
				} catch (ClassNotFoundException e) {
				}
			}
			if (hc != null && cls.isAssignableFrom(hc))
				cls = hc;
		}
		Object obj = null;
		if (Throwable.class.isAssignableFrom(cls) && json.get(MESSAGE) != null) {
			try {
				obj = cls.getConstructor(String.class).newInstance(json.get(MESSAGE));
			} catch (ReflectiveOperationException e) {
			}
		}
		if (obj == null) {
			try {
				Constructor<?> ctor = cls.getDeclaredConstructor();
				ctor.setAccessible(true);
				obj = ctor.newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new InstantiationException("Cannot build " + cls.getName() + ": " + e);
			}
		}
		for (Field f : cls.getFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT | Modifier.FINAL)) != 0
					|| !json.containsKey(f.getName()))
				continue;
			f.trySetAccessible();
			f.set(obj, deserializeType(f.getGenericType(), json.get(f.getName()), mapper));
		}
		return obj;
	}

	private static Object toNumber(Class<?> cls, Object json) {
		Number n = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
		if (cls == int.class || cls == Integer.class)
			return n.intValue();
		if (cls == long.class || cls == Long.class)
			return n.longValue();
		if (cls == double.class || cls == Double.class)
			return n.doubleValue();
		if (cls == float.class || cls == Float.class)
			return n.floatValue();
		if (cls == short.class || cls == Short.class)
			return n.shortValue();
		if (cls == byte.class || cls == Byte.class)
			return n.byteValue();
		return n;
	}

	private static Object defaultValue(Class<?> cls) {
		if (cls == boolean.class)
			return false;
		if (cls == char.class)
			return '\0';
		return toNumber(cls, 0);
	}

	/** The class a declared type stands for: List for List&lt;T&gt;, T[] for T[]. */
	static Class<?> rawClass(Type type) {
		if (type instanceof Class)
			return (Class<?>) type;
		if (type instanceof ParameterizedType)
			return rawClass(((ParameterizedType) type).getRawType());
		if (type instanceof GenericArrayType)
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		if (type instanceof WildcardType)
			return rawClass(((WildcardType) type).getUpperBounds()[0]);
		if (type instanceof TypeVariable)
			return rawClass(((TypeVariable<?>) type).getBounds()[0]);
		return Object.class;
	}

	/** The element type of an array or a collection type, or fallback when it doesn't say. */
	private static Type elementType(Type type, Class<?> fallback) {
		if (type instanceof GenericArrayType)
			return ((GenericArrayType) type).getGenericComponentType();
		if (type instanceof Class && ((Class<?>) type).isArray())
			return ((Class<?>) type).getComponentType();
		if (type instanceof ParameterizedType && Collection.class.isAssignableFrom(rawClass(type)))
			return typeArgument(type, 0);
		return fallback;
	}

	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (index < args.length)
				return args[index];
		}
		return index == 0 && Map.class.isAssignableFrom(rawClass(type)) ? String.class : Object.class;
	}
}
