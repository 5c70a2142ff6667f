// Stand-in for Microsoft Excel over COM, for Linux runs of the 006 example and tests only (see README).
package com.sun.jna.platform.win32.COM.util;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import excelstub.Excel;

/**
 * Stand-in for JNA's COM Factory, which needs Windows: it creates one COM class, "Excel.Application",
 * served by {@link Excel} over Apache POI. Put ahead of jna-platform on the class path of the Excel
 * links example and tests only.
 *
 * A call on a COM interface is dispatched by its COM name, taken from the annotations as JNA names
 * it: property get "X" calls getX on the object behind it, property put "X" calls setX, method "X"
 * calls X. A member with neither annotation does nothing and answers null, as in JNA.
 */
public class Factory
{
	public <T> T createObject(Class<T> comInterface)
	{
		ComObject co = comInterface.getAnnotation(ComObject.class);
		if (co == null || !"Excel.Application".equalsIgnoreCase(co.progId()))
		{
			throw new COMException("Invalid class string");
		}
		return proxy(comInterface, new Excel.Application());
	}

	private static <T> T proxy(Class<T> comInterface, Object target)
	{
		return comInterface.cast(Proxy.newProxyInstance(comInterface.getClassLoader(), new Class<?>[] { comInterface },
			(p, m, args) -> invoke(target, m, args)));
	}

	private static Object invoke(Object target, Method m, Object[] args) throws Throwable
	{
		if (m.getDeclaringClass() == Object.class)
		{
			return m.invoke(target, args);
		}
		if (m.getDeclaringClass() == IUnknown.class)
		{
			Class<?> type = (Class<?>) args[0];
			ComInterface ci = type.getAnnotation(ComInterface.class);
			if (ci == null || ci.iid().isEmpty())
			{
				throw new COMException("No such interface supported");
			}
			return proxy(type, target);
		}
		String name;
		ComProperty prop = m.getAnnotation(ComProperty.class);
		ComMethod meth = m.getAnnotation(ComMethod.class);
		if (prop != null)
		{
			name = prop.name().isEmpty() ? m.getName().replaceFirst("^(get|set)", "") : prop.name();
			name = (m.getReturnType() == void.class ? "set" : "get") + name;
		}
		else if (meth != null)
		{
			name = meth.name().isEmpty() ? m.getName() : meth.name();
		}
		else
		{
			return null;
		}
		int count = args == null ? 0 : args.length;
		for (Method member : target.getClass().getMethods())
		{
			if (member.getName().equals(name) && member.getParameterCount() == count)
			{
				try
				{
					Object result = member.invoke(target, args);
					return result != null && m.getReturnType().isInterface() ? proxy(m.getReturnType(), result) : result;
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
			}
		}
		throw new COMException("Unknown name: " + name);
	}
}
