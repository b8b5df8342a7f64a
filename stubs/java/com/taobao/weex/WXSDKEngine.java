// Stand-in for the Weex SDK (not served; a JS engine and renderer): keeps the registered modules by name and
// calls a module's @JSMethod by name the way the JS bridge does. It runs no JS.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    static final Set<WXSDKInstance> sInstances = Collections.newSetFromMap(new WeakHashMap<WXSDKInstance, Boolean>());

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        synchronized (sModules) {
            sModules.put(moduleName, moduleClass);
        }
        return true;
    }

    /**
     * Restarts the framework: the modules of every live page are created afresh on their next call.
     */
    public static void reload() {
        for (WXSDKInstance instance : sInstances.toArray(new WXSDKInstance[0])) {
            instance.modules.clear();
        }
    }

    /**
     * Calls moduleName.methodName(args) for the page, as JS does. Missing trailing arguments are null.
     * A method marked uiThread runs on the main thread (posted there when called from another thread,
     * and then null is returned).
     */
    public static Object callModuleMethod(WXSDKInstance instance, String moduleName, String methodName, Object... args) throws WXException {
        Class<? extends WXModule> moduleClass;
        synchronized (sModules) {
            moduleClass = sModules.get(moduleName);
        }
        if (moduleClass == null) {
            throw new WXException("Module not registered: " + moduleName);
        }
        Method method = null;
        for (Method m : moduleClass.getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(JSMethod.class)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            throw new WXException("No @JSMethod " + moduleName + "." + methodName);
        }
        try {
            WXModule module = instance.modules.get(moduleName);
            if (module == null) {
                module = moduleClass.newInstance();
                module.mWXSDKInstance = instance;
                instance.modules.put(moduleName, module);
            }
            final Object[] params = Arrays.copyOf(args == null ? new Object[0] : args, method.getParameterTypes().length);
            if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                final WXModule target = module;
                final Method m = method;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            m.invoke(target, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
            return method.invoke(module, params);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            WXException wxException = new WXException(moduleName + "." + methodName + ": " + cause);
            wxException.initCause(cause);
            throw wxException;
        }
    }
}
