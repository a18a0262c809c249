package com.zenbetro.diglib;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains some functionallity to populate JavaBeans with properties from an <code>HttpServletRequest</code>
 * object or to populate JavaBeans with properties from a properties object.
 */
public class HttpBeanUtils {

    /**
     * A map contianing meta information about beans to unlcutter the code to improve performance
     */
    private static WeakHashMap beanInfos = new WeakHashMap();

    /**
     * Hide the constructor from normal use
     */
    private HttpBeanUtils() {
    }

    /**
     * This function performs all steps to initialize a javabean object from the properties located in the given
     * properties object.
     * <p>
     * Note: every property that is not a member of the given object or every property not represented by a request
     * parameter is ignored and doesn't result in any action.
     * 
     * @param bean the bean object to alter
     * @param properties the requests passed into the servlet
     * throws java.lang.Exception whenever another exception was returned during the populating process
     */
    public static void populateJavaBean(Object bean, Properties properties) throws Exception {
        // First load bean info for bean class
        BeanInfo info = (BeanInfo) beanInfos.get(bean.getClass());
        if (info == null) {
            info = Introspector.getBeanInfo(bean.getClass());
        }
        PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
        // Each bean property is looked up under its own name. Properties without a setter, such as
        // "class", are skipped, and absent keys leave the current value.
        for (int i = 0; descriptors != null && i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            String value = properties.getProperty(descriptor.getName());
            if (value != null && descriptor.getWriteMethod() != null) {
                // Bean has a property for parameter name: Set the property using the given type
                Object newValue = instantiate(descriptor.getPropertyType(), value);
                // A failing conversion or setter throws out of the loop, and the properties set so
                // far stay in place.
                descriptor.getWriteMethod().invoke(bean, new Object[] {newValue});
            }
        }
    }

    /**
     * This function performs all steps to initialize a javabean object from the request parameters passed in the payload
     * of the HttpServletRequest object.
     * <p>
     * Note: every property that is not a member of the given object or every property not represented by a request
     * parameter is ignored and doesn't result in any action.
     * 
     * @param bean the bean object to alter
     * @param request the requests passed into the servlet
     * throws java.lang.Exception whenever another exception was returned during the populating process
     */
    public static void populateJavaBean(Object bean, HttpServletRequest request) throws Exception {
        // First load bean info for bean class
        BeanInfo info = (BeanInfo) beanInfos.get(bean.getClass());
        if (info == null) {
            info = Introspector.getBeanInfo(bean.getClass());
        }
        PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
        // Matching works as in the Properties version, with request parameters as the source. For
        // a repeated parameter, getParameter gives the first value.
        for (int i = 0; descriptors != null && i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            String value = request.getParameter(descriptor.getName());
            if (value != null && descriptor.getWriteMethod() != null) {
                // Bean has a property for parameter name: Set the property using the given type
                Object newValue = instantiate(descriptor.getPropertyType(), value);
                descriptor.getWriteMethod().invoke(bean, new Object[] {newValue});
            }
        }
    }

    /**
     * This function expects a string parameter and tries to instantiate an object of the passed class using this string
     * as parameter for its constructor.
     * 
     * @param clazz the class to create an instance of
     * @param value the value to pass to the created instance using the constructor
     * @return the object instantiated from the class and initialized with the string value
     * @throws java.lang.Exception whenever an error occured while instantiating the object
     */
    public static Object instantiate(Class clazz, String value) throws Exception {
        // Primitive types are mapped to their wrappers, which have a String constructor, and
        // reflection unboxes the result when the setter is invoked. For an int property, "42"
        // becomes Integer 42.
        if (boolean.class.equals(clazz) ) {
            clazz = Boolean.class;
        } else if (byte.class.equals(clazz)) {
            clazz = Byte.class;
        } else if (short.class.equals(clazz)) {
            clazz = Short.class;
        } else if (char.class.equals(clazz) || Character.class.equals(clazz)) {
            // Only the first char is used, and an empty value throws
            // StringIndexOutOfBoundsException.
            return Character.valueOf(value.charAt(0));
        } else if (int.class.equals(clazz)) {
            clazz = Integer.class;
        } else if (long.class.equals(clazz)) {
            clazz = Long.class;
        } else if (float.class.equals(clazz)) {
            clazz = Float.class;
        } else if (double.class.equals(clazz)) {
            clazz = Double.class;
        }
        // Any other type needs a public constructor taking a String, or NoSuchMethodException is
        // thrown. A value the constructor rejects, such as "abc" for an int, throws
        // InvocationTargetException.
        Constructor constructor = clazz.getConstructor(new Class[] {value.getClass()});
        return constructor.newInstance(new Object[] {value});
    }
    
    /**
     * Replaces &, <, > and " with HTML entities, and null stays null. For example, "a<b" becomes
     * "a&lt;b".
     */
    public static final String escapeString(String sourceString) {
        if (sourceString == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(sourceString);
        for (int i = 0; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            switch (c) {
                // After a replacement, i moves onto the entity's remaining chars, which are
                // letters and ';', so nothing is escaped twice.
                case '&':
                    buffer.replace(i, i+1, "&amp;");
                    break;
                case '<':
                    buffer.replace(i, i+1, "&lt;");
                    break;
                case '>':
                    buffer.replace(i, i+1, "&gt;");
                    break;
                case '"':
                    buffer.replace(i, i+1, "&quot;");
                    break;
            }
        }
        return buffer.toString();
    }
}
