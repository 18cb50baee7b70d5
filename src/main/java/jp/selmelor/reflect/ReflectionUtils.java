package jp.selmelor.reflect;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    /**
     * Reads a field, private or inherited, of the object.
     */
    public static Object getFieldValue(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
