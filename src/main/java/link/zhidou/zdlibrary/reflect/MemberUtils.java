package link.zhidou.zdlibrary.reflect;

import java.lang.reflect.Field;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Reads and writes fields by name through reflection, hidden ones included.
 */
public final class MemberUtils {

    private MemberUtils() {
    }

    /**
     * The value of the instance or static field, or null when it cannot be read.
     */
    public static Object get(Object target, String field) {
        try {
            return findField(target.getClass(), field).get(target);
        } catch (Exception e) {
            LogUtils.w("MemberUtils get " + field + ": " + e);
            return null;
        }
    }

    /**
     * Sets the field; failures are only logged.
     */
    public static void set(Object target, String field, Object value) {
        try {
            findField(target.getClass(), field).set(target, value);
        } catch (Exception e) {
            LogUtils.w("MemberUtils set " + field + ": " + e);
        }
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
