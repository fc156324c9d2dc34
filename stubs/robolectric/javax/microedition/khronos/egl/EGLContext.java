/*
 * Stand-in for the EGL device, on the test class path only. Robolectric has no EGL: the
 * platform's EGLContext loads the native GL library when its class is set up, and Robolectric
 * never instruments javax.* classes, so no shadow can replace it. This class of the same name
 * comes first on the class path. Its EGL finds no display and no config, as on a device without
 * GL, so the app chooses its drawing API by its own rule.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	/** Every call fails: false, 0 or null (no display, no config, no surface). */
	private static final EGL NO_DEVICE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
					: method.getReturnType() == int.class ? Integer.valueOf(0) : null);

	public static EGL getEGL() {
		return NO_DEVICE;
	}

	public abstract GL getGL();
}
