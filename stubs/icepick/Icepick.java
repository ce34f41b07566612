// Replacement for Icepick (not served): finds the X$$Icepick class of the target (or of its
// nearest superclass that has one) and lets it save or restore the target's @State fields.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {

    private static final Injector.Object<Object> NO_STATE = new Injector.Object<>();

    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    public static void saveInstanceState(Object target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> injectorFor(Class<?> targetClass) {
        Injector.Object<Object> injector = INJECTORS.get(targetClass);
        if (injector == null) {
            injector = NO_STATE;
            for (Class<?> c = targetClass; c != null; c = c.getSuperclass()) {
                try {
                    injector = (Injector.Object<Object>) Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    break;
                } catch (ClassNotFoundException e) {
                    // no saved state declared at this level: look at the superclass
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create " + c.getName() + "$$Icepick", e);
                }
            }
            INJECTORS.put(targetClass, injector);
        }
        return injector;
    }
}
