/*
 * Rewrites a class's bytecode while it is being woven under OSGi. weave(WovenClass) parses the
 * bytes into an ASM ClassNode, lets the subclass edit that tree through weave(ClassNode), then
 * serialises it with a ClassWriter and always returns true. Frame computation needs common
 * superclasses, so the writer asks the subclass hook first and only then loads both types through
 * the context class loader. The protected helpers find or remove members by name and optional
 * descriptor, add line-number markers and splice code before a RETURN. CUR_OS is set once, when
 * the class loads.
 */
package com.privavik.myeclipse.patches;

import com.privavik.eclipse.patches.IWeavingExtension;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

@SuppressWarnings("rawtypes")
public abstract class AbstractWeaverExtension implements IWeavingExtension {

    protected enum OS {

        WIN, MAC, LINUX, UNKNOWN
    };

    /**
     * Set once from the osgi.os property; a missing or unrecognised value gives UNKNOWN, so code
     * that branches on it must handle that case too.
     */
    protected static OS CUR_OS;

    static {
        final String osStr = System.getProperty("osgi.os");
        if ("win32".equals(osStr)) {
            CUR_OS = OS.WIN;
        } else if ("linux".equals(osStr)) {
            CUR_OS = OS.LINUX;
        } else if ("macosx".equals(osStr)) {
            CUR_OS = OS.MAC;
        } else {
            CUR_OS = OS.UNKNOWN;
        }
    }

    /**
     * The default recomputes both stack frames and max stack/locals, which is what makes the
     * writer call getCommonSuperClass; subclasses can override to return other flags.
     */
    protected int getClassWriterFlags(final ClassNode wovenClass) {
        return ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS;
    }

    @Override
    public final boolean weave(final WovenClass wovenClass) {
        final byte[] bytes = wovenClass.getBytes();
        final ClassReader cr = new ClassReader(bytes);
        final ClassNode classNode = new ClassNode();
        // Flags 0 keep debug information such as line numbers and local variable names in the
        // tree.
        cr.accept(classNode, 0);
        weave(classNode);
        // Passing the reader lets the writer start from the original class's constant pool.
        @SuppressWarnings("unchecked")
		final ClassWriter cw = new ClassWriter(cr, getClassWriterFlags(classNode)) {

            @Override
            protected String getCommonSuperClass(final String type1, final String type2) {
                // Any pair that involves Object merges to Object, so no class has to be loaded.
                if (type1.equals("java/lang/Object") || type2.equals("java/lang/Object")) {
                    return "java/lang/Object";
                }
                // A non-null answer from the subclass hook wins and skips class loading entirely.
                final String commonCls = AbstractWeaverExtension.this.getCommonSuperClass(type1, type2);
                if (commonCls != null) {
                    return commonCls;
                }
                Class<?> c, d;
                final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                try {
                    // Loading with initialize=false resolves the type without running its static
                    // initialisers.
                    c = Class.forName(type1.replace('/', '.'), false, classLoader);
                    d = Class.forName(type2.replace('/', '.'), false, classLoader);
                } catch (final Exception e) {
                    // Failure is logged and rethrown unchecked, which aborts serialisation of this
                    // class.
                    PatchesPlugin.getDefault().log("Cannot find a common class for {0} and {1}", new String[] { type1, type2 });
                    throw new RuntimeException(e);
                }
                if (c.isAssignableFrom(d)) {
                    return type1;
                }
                if (d.isAssignableFrom(c)) {
                    return type2;
                }
                // When either type is an interface, Object is used as the merge type.
                if (c.isInterface() || d.isInterface()) {
                    return "java/lang/Object";
                } else {
                    // Climbs c's superclass chain until it reaches one that d also extends; for
                    // example, Integer and Long stop at Number. The loop ends no later than
                    // Object, because neither type is an interface at this point.
                    do {
                        c = c.getSuperclass();
                    } while (!c.isAssignableFrom(d));
                    return c.getName().replace('.', '/');
                }
            }
        };
        classNode.accept(cw);
        // Only the rewritten bytes are handed back; the original array is no longer used.
        wovenClass.setBytes(cw.toByteArray());
        return true;
    }

    /**
     * Subclasses edit the tree in place; whatever it holds on return is written out.
     */
    protected abstract void weave(ClassNode wovenClass);

    /**
     * Scans backwards from the last instruction and inserts before the last plain RETURN (the void
     * return opcode) only. If there is none, nothing is inserted. ASM moves the patch's nodes into
     * the method, which leaves the patch list empty.
     */
    protected void insertBeforeReturn(final InsnList method, final InsnList patch) {
        AbstractInsnNode ret = method.getLast();
        do {
            if (ret.getOpcode() == Opcodes.RETURN) {
                method.insertBefore(ret, patch);
                return;
            }
        } while ((ret = ret.getPrevious()) != null);
    }

    protected String getCommonSuperClass(final String type1, final String type2) {
        return null;
    }

    /**
     * Appends a new label and binds the given source line to it, so the instructions added after
     * it report that line.
     */
    static public void addLineNr(final InsnList list, final int line) {
        final LabelNode ln = new LabelNode();
        list.add(ln);
        list.add(new LineNumberNode(line, ln));
    }

    /**
     * Removes only the first matching method; returns whether one was found.
     */
    protected boolean removeMethod(final ClassNode wovenClass, final String name, final String descr) {
        final MethodNode mn = findMethod(wovenClass, name, descr);
        if (mn != null) {
            wovenClass.methods.remove(mn);
            return true;
        }
        return false;
    }

    protected boolean removeField(final ClassNode wovenClass, final String name, final String descr) {
        final FieldNode fn = findField(wovenClass, name, descr);
        if (fn != null) {
            wovenClass.fields.remove(fn);
            return true;
        }
        return false;
    }

    /**
     * Returns the first method whose name matches. A null descriptor matches any overload, and the
     * result is null when nothing matches.
     */
    protected MethodNode findMethod(final ClassNode wovenClass, final String name, final String descr) {
    	final Iterator iterator = wovenClass.methods.iterator();
    	while (iterator.hasNext()) {
    		final MethodNode mn = (MethodNode) iterator.next();
    		if (mn.name.equals(name) && (descr == null || descr.equals(mn.desc))) {
    			return mn;
    		}
    	}
    	return null;
    }

    /**
     * Same matching as findMethod, applied to fields.
     */
    protected FieldNode findField(final ClassNode wovenClass, final String name, final String descr) {
    	final Iterator iterator = wovenClass.fields.iterator();
    	while (iterator.hasNext()) {
    		final FieldNode fn = (FieldNode) iterator.next();
    		if (fn.name.equals(name) && (descr == null || descr.equals(fn.desc))) {
    			return fn;
    		}
    	}
    	return null;
    }
}
