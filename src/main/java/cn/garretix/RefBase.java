/*
 * Base for the native-object wrappers: it loads the garretix library, keeps the native handle in
 * cdata_ and manages that handle's lifetime through clone, dispose and finalize. The static
 * register methods read a class's TypeId and each method's MethodId by reflection and pass them,
 * with JNI-style signatures, to native code through _c or _t.
 */
package cn.garretix;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class RefBase implements Cloneable
{
    /**
     * Runs on first use of RefBase or any subclass, so the native methods are bound before a
     * wrapper calls _ctor.
     */
    static
    {
        System.loadLibrary("garretix");
    }

    /**
     * Native handle; 0 marks a disposed object, which clone rejects and dispose skips.
     */
    protected long cdata_;

    /**
     * The second argument is accepted but not stored.
     */
    protected RefBase(long cdata, RefBase base)
    {
        cdata_ = cdata;
    }

    private native void _dtor();

    private native long _retain();

    private static native void _c(Class<?> klass, ArrayList<String> arr);

    private static native void _t(Class<?> klass, ArrayList<String> arr);

    /**
     * Builds a JNI descriptor, e.g. boolean insertData(double, Matrix44F, Matrix44F) gives
     * (DLcn/garretix/Matrix44F;Lcn/garretix/Matrix44F;)Z.
     */
    private static String getMethodSignature(Class<?>[] parameterTypes, Class<?> returnType)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Class<?> t : parameterTypes)
        {
            sb.append(getTypeSignature(t));
        }
        sb.append(")");
        sb.append(getTypeSignature(returnType));
        return sb.toString();
    }

    /**
     * Among primitives only void, boolean, int, long, float and double are mapped; byte, char and
     * short throw IllegalStateException. A reference type becomes L, its name with dots turned to
     * slashes, and a semicolon.
     */
    private static String getTypeSignature(Class<?> type)
    {
        String ret;
        if (type.isPrimitive())
        {
            if (type == void.class) { ret = "V"; }
            else if (type == boolean.class) { ret = "Z"; }
            else if (type == int.class) { ret = "I"; }
            else if (type == long.class) { ret = "J"; }
            else if (type == float.class) { ret = "F"; }
            else if (type == double.class) { ret = "D"; }
            else { throw new IllegalStateException("PrimitiveNotSupported"); }
        }
        else
        {
            ret = "L" + type.getName().replace('.', '/') + ";";
        }

        return ret;
    }

    /**
     * Sends _c a flat list: the class's internal name, its TypeId value, then for each
     * MethodId-tagged method its name, ID and descriptor, skipping untagged methods. It reads
     * getAnnotations, which can include inherited annotations, where registerType reads only
     * declared ones.
     */
    public static void registerCallback(Class<?> aClass)
    {
        String klass = aClass.getName().replace('.', '/');
        String clsID = null;
        for (Annotation annotation : aClass.getAnnotations())
        {
            if (annotation.annotationType() == TypeId.class)
            {
                clsID = ((TypeId) annotation).value();
                break;
            }
        }
        if (clsID == null)
        {
            throw new IllegalStateException("MissingTypeId");
        }
        ArrayList<String> arr = new ArrayList<>();
        arr.add(klass);
        arr.add(clsID);
        for (Method m : aClass.getDeclaredMethods())
        {
            String methodName = m.getName();
            String funcID = null;
            for (Annotation annotation : m.getAnnotations())
            {
                if (annotation.annotationType() == MethodId.class)
                {
                    funcID = ((MethodId)annotation).value();
                    break;
                }
            }
            if (funcID == null)
            {
                continue;
            }
            arr.add(methodName);
            arr.add(funcID);
            arr.add(getMethodSignature(m.getParameterTypes(), m.getReturnType()));
        }
        _c(aClass, arr);
    }

    /**
     * Same list layout as registerCallback, but built from declared annotations only and handed to
     * _t.
     */
    public static void registerType(Class<?> aClass)
    {
        String klass = aClass.getName().replace('.', '/');
        String clsID = null;
        for (Annotation annotation : aClass.getDeclaredAnnotations())
        {
            if (annotation.annotationType() == TypeId.class)
            {
                clsID = ((TypeId) annotation).value();
                break;
            }
        }
        if (clsID == null)
        {
            throw new IllegalStateException("MissingTypeId");
        }
        ArrayList<String> arr = new ArrayList<>();
        arr.add(klass);
        arr.add(clsID);
        for (Method m : aClass.getDeclaredMethods())
        {
            String methodName = m.getName();
            String funcID = null;
            for (Annotation annotation : m.getDeclaredAnnotations())
            {
                if (annotation.annotationType() == MethodId.class)
                {
                    funcID = ((MethodId)annotation).value();
                    break;
                }
            }
            if (funcID == null)
            {
                continue;
            }
            arr.add(methodName);
            arr.add(funcID);
            arr.add(getMethodSignature(m.getParameterTypes(), m.getReturnType()));
        }
        _t(aClass, arr);
    }

    /**
     * Copies the wrapper with Object.clone and gives the copy its own handle from _retain, so
     * disposing one copy leaves the other's cdata_ set; a disposed object throws ObjectDisposed.
     */
    public Object clone()
    {
        if (cdata_ == 0)
        {
            throw new IllegalStateException("ObjectDisposed");
        }
        try
        {
            RefBase obj = (RefBase) super.clone();
            obj.cdata_ = _retain();
            return obj;
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls _dtor at most once per handle: zeroing cdata_ makes later calls, including the one
     * from finalize, do nothing.
     */
    public void dispose()
    {
        if (cdata_ != 0)
        {
            _dtor();
            cdata_ = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        dispose();
        super.finalize();
    }
}
