package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * The host's part, not the app's: Robolectric has no GPU and loads javax.* classes outside its
 * sandbox, where the platform's EGL has no native library. This copy of the platform class comes
 * first on the test class path and hands out an EGL that, like a device without GL, finds no
 * config; U.getMaxTextureSize then takes its own 2048 default.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) ((int[]) args[4])[0] = 0;
                return method.getReturnType() == boolean.class ? false : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
