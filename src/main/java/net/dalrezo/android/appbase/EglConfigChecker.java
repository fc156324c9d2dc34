package net.dalrezo.android.appbase;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Probes EGL for a usable colour config without creating a context or a surface.
 */
public class EglConfigChecker {

    /**
     * @return true if the default display offers a config that is not marked
     *         slow and has at least 5/6/5 bits of red/green/blue.
     */
    public static boolean hasSuitableConfig() {
        boolean found = false;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The two-int array receives the EGL major and minor version. If initialisation fails, the
        // result stays false.
        if (egl.eglInitialize(display, new int[2])) {
            // Query all available configurations.
            EGLConfig[] configs = new EGLConfig[256];
            int[] numConfig = new int[1];
            if (egl.eglGetConfigs(display, configs, configs.length, numConfig)) {
                // Look through the available configurations for one with the
                // appropriate settings.
                for (int i = 0; i < numConfig[0]; i++) {
                    EGLConfig config = configs[i];
                    // The single slot is reused for every attribute. The && chain short-circuits,
                    // so each comparison reads the value fetched just before it.
                    int[] value = new int[1];
                    if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_CAVEAT, value)
                            && value[0] != EGL10.EGL_SLOW_CONFIG
                            && egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value)
                            && value[0] >= 5
                            && egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value)
                            && value[0] >= 6
                            && egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value)
                            && value[0] >= 5) {
                        // Done, we have found an appropriate configuration.
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

}
