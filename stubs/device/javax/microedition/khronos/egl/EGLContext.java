package javax.microedition.khronos.egl;

// Stand-in for android-all's EGLContext (its EGLImpl needs natives): getEGL() answers an EGL10 that reports one config.
public abstract class EGLContext {
	static final EGL EGL = (EGL)java.lang.reflect.Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class[] {EGL10.class}, (p, m, a) -> {
		// Always reports one matching config, where real EGL asks the display.
		if (m.getName().equals("eglChooseConfig")) ((int[])a[4])[0] = 1;
		return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
	});

	public static EGL getEGL () {
		return EGL;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL ();
}
