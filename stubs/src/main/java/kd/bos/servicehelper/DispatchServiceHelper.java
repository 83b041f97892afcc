// Stand-in for the platform host's (kd.bos) service dispatch: finds "cloud.app.service" in the
// registry files of the class path (the project's own bizservices.properties in main resources,
// other apps' stubs-bizservices.properties in stubs/src/main/resources) and calls the named
// method on a new instance.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... paras) {
        String key = cloudId + "." + appId + "." + serviceName;
        try {
            Properties registry = new Properties();
            for (String name : new String[] {"bizservices.properties", "stubs-bizservices.properties"}) {
                Enumeration<URL> files = DispatchServiceHelper.class.getClassLoader().getResources(name);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        registry.load(in);
                    }
                }
            }
            String className = registry.getProperty(key);
            if (className == null) {
                throw new IllegalStateException("No service registered as " + key);
            }
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(service, paras);
                }
            }
            throw new IllegalStateException("Service " + key + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + key + "." + methodName, e);
        }
    }
}
