/*
 * Creates a HiddenInstance through its no-argument declared constructor, made accessible by
 * reflection. It returns null instead of throwing when the constructor is missing, inaccessible or
 * fails.
 */
package jp.selmelor.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.selmelor.core.hidden.HiddenInstance;

public final class InstanceFactory {
	
	public static Object createInstance() {
		try {
			Constructor<?> constructor = HiddenInstance.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance((Object[]) null);
		} catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
            return null;
		}
	}
}
