// Stands in for the device's OpenGL ES driver (GL10/GL11), for the host runner and the tests.
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES 1.x driver, which the host does not have. It draws nothing:
 * glGenTextures hands out fresh ids, and every other call returns its type's default (0, false,
 * null).
 */
public class GlStandIn {
  public static GL11 create() {
    AtomicInteger lastId = new AtomicInteger();
    return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
        (proxy, method, args) -> {
          if (method.getName().equals("glGenTextures")) {
            int n = (int) args[0];
            for (int i = 0; i < n; i++) {
              if (args[1] instanceof int[] ids) {
                ids[(int) args[2] + i] = lastId.incrementAndGet();
              }
              else {
                IntBuffer ids = (IntBuffer) args[1];
                ids.put(ids.position() + i, lastId.incrementAndGet());
              }
            }
          }
          Class<?> type = method.getReturnType();
          // Every other call draws nothing and only returns a default, so glGetIntegerv and
          // similar queries leave their output arrays unchanged, unlike a real driver, which fills
          // them in.
          return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
  }
}
