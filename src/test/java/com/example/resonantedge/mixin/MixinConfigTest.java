/*
 * Loads `resonantedge.mixins.json` from the classpath and checks it two ways. The first test
 * requires each name under "mixins" and "client" to load, and requires their set to equal the
 * top-level class files in the package directory and its client subdirectory. The second test
 * reads every mixin's annotations with ASM, without method bodies, to collect target classes,
 * reference strings and @Constant ints. It requires the refmap's keys for that mixin to be exactly
 * those strings. It then resolves each mapped method or field on its owner class and that class's
 * superclasses, comparing descriptors and, for methods, the int constants the bytecode pushes.
 */
package com.example.resonantedge.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The resonantedge.mixins.json file lists every mixin class of the mod, and each listed class exists; its refmap maps
 * every target string of the mixins, naming the stand-in's member where it holds one (with the @Constant it modifies).
 */
class MixinConfigTest {
    @Test
    void configListsEveryCompiledMixinClass() throws Exception {
        ClassLoader loader = MixinConfigTest.class.getClassLoader();
        JsonObject config = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream("resonantedge.mixins.json"))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        for (String side : new String[] {"mixins", "client"}) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                // Loading with initialize set to false checks only that the class exists and does
                // not run its static initializers. A missing class throws and fails the test.
                Class.forName(pkg + "." + name.getAsString(), false, loader);
                listed.add(name.getAsString());
            }
        }
        Set<String> compiled = new TreeSet<>();
        String first = config.getAsJsonArray("mixins").get(0).getAsString();
        // The directory is found from the class file of the first "mixins" entry. The URL must
        // therefore point to a plain file on disk, because `toURI` and `File` cannot open an entry
        // inside a jar.
        File root = new File(loader.getResource(pkg.replace('.', '/') + "/" + first + ".class").toURI()).getParentFile();
        for (String sub : new String[] {"", "client"}) {
            for (File f : new File(root, sub).listFiles()) {
                // Nested and anonymous classes, whose names contain '$', are left out. Names from
                // the client subdirectory get a "client." prefix to match how the config writes
                // them.
                if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                    compiled.add((sub.isEmpty() ? "" : sub + ".") + f.getName().replace(".class", ""));
                }
            }
        }
        assertEquals(compiled, listed);
    }

    @Test
    void refmapMapsEveryTargetString() throws Exception {
        ClassLoader loader = MixinConfigTest.class.getClassLoader();
        JsonObject config = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream("resonantedge.mixins.json"))).getAsJsonObject();
        JsonObject refmap = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream(config.get("refmap").getAsString()))).getAsJsonObject();
        JsonObject mappings = refmap.getAsJsonObject("mappings");
        // The refmap's top-level "mappings" must equal its data.searge section exactly.
        assertEquals(mappings, refmap.getAsJsonObject("data").getAsJsonObject("searge"));
        for (String side : new String[] {"mixins", "client"}) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                String mixin = (config.get("package").getAsString() + "." + name.getAsString()).replace('.', '/');
                List<String> targets = new ArrayList<>(), strings = new ArrayList<>();
                List<Integer> constants = new ArrayList<>();
                // A single method visitor serves every method, and it reads only method
                // annotations. `SKIP_CODE` below keeps the method bodies from being visited.
                MethodVisitor methods = new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return reader(desc, null, targets, strings, constants);
                    }
                };
                new ClassReader(loader.getResourceAsStream(mixin + ".class")).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return reader(desc, null, targets, strings, constants);
                    }

                    @Override
                    public MethodVisitor visitMethod(int access, String n, String d, String sig, String[] exceptions) {
                        return methods;
                    }
                }, ClassReader.SKIP_CODE);
                JsonObject entries = mappings.getAsJsonObject(mixin);
                // A mixin with no refmap section must have no reference strings. Because the two
                // sets must be equal, both a missing key and an extra key fail.
                assertEquals(new TreeSet<>(strings), entries == null ? Set.of() : entries.keySet(), mixin + " refmap entries");
                for (String reference : strings) {
                    String mapped = entries.get(reference).getAsString();
                    // A mapped value is an optional L-owner; prefix, then the member name, then
                    // '(' and a descriptor for a method or ':' and a type for a field. For
                    // example, "Lpkg/Owner;run(I)V" gives owner pkg/Owner, member run and
                    // descriptor (I)V. A value with neither '(' nor ':' is a class name.
                    int end = mapped.indexOf('(') < 0 ? mapped.indexOf(':') : mapped.indexOf('(');
                    if (end < 0) {
                        continue; // a class name
                    }
                    int semi = mapped.indexOf(';');
                    // The ';' counts as the end of an owner prefix only when it comes before
                    // `end`, because descriptors contain ';' too. Without a prefix, the first
                    // @Mixin target is the owner.
                    String owner = semi >= 0 && semi < end ? mapped.substring(1, semi) : targets.get(0);
                    String member = mapped.substring(semi >= 0 && semi < end ? semi + 1 : 0, end);
                    Set<String> descs = new TreeSet<>();
                    try {
                        // Methods and fields with this name are gathered from the owner and each
                        // superclass, but not from interfaces.
                        for (Class<?> c = Class.forName(owner.replace('/', '.'), false, loader); c != null; c = c.getSuperclass()) {
                            for (Method m : c.getDeclaredMethods()) {
                                if (m.getName().equals(member)) descs.add(Type.getMethodDescriptor(m));
                            }
                            for (Field f : c.getDeclaredFields()) {
                                if (f.getName().equals(member)) descs.add(Type.getDescriptor(f.getType()));
                            }
                        }
                    } catch (ClassNotFoundException notInStandIn) {
                        continue;
                    }
                    // For a field the ':' is dropped, while for a method the '(' is kept as the
                    // start of its descriptor.
                    String desc = mapped.substring(mapped.charAt(end) == ':' ? end + 1 : end);
                    // A name with no member found passes. Otherwise the mapped descriptor must be
                    // one of those found.
                    assertTrue(descs.isEmpty() || descs.contains(desc), mixin + ": " + mapped + " is not the stand-in's " + owner + "." + member + descs);
                    // The mixin's @Constant ints are gathered across all its annotations, so every
                    // resolved member of this mixin must push all of them.
                    if (!descs.isEmpty() && !constants.isEmpty()) {
                        assertTrue(pushedInts(loader, owner, member, desc).containsAll(constants), mixin + ": " + constants + " not in " + mapped);
                    }
                }
            }
        }
    }

    /** The int constants that the stand-in's method owner.member(desc) pushes. */
    private static Set<Integer> pushedInts(ClassLoader loader, String owner, String member, String desc) throws Exception {
        // Only the method that matches both name and descriptor gets this visitor, so the set
        // holds its constants alone.
        Set<Integer> pushed = new TreeSet<>();
        MethodVisitor code = new MethodVisitor(Opcodes.ASM9) {
            @Override
            public void visitInsn(int opcode) {
                // ICONST_M1 to ICONST_5 are consecutive opcodes, so subtracting ICONST_0 gives the
                // pushed value from -1 to 5.
                if (opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5) pushed.add(opcode - Opcodes.ICONST_0);
            }

            @Override
            public void visitIntInsn(int opcode, int operand) {
                // BIPUSH and SIPUSH carry the value as their operand. NEWARRAY's operand is an
                // element type code, not a pushed value, so it is left out.
                if (opcode != Opcodes.NEWARRAY) pushed.add(operand);
            }

            @Override
            public void visitLdcInsn(Object value) {
                if (value instanceof Integer i) pushed.add(i);
            }
        };
        new ClassReader(loader.getResourceAsStream(owner + ".class")).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String n, String d, String sig, String[] exceptions) {
                // Returning null for every other method skips those bodies entirely.
                return n.equals(member) && d.equals(desc) ? code : null;
            }
        }, 0);
        return pushed;
    }

    /** Reads @Mixin targets, injector method and @At target strings, @Accessor / @Invoker names and @Constant ints. */
    private static AnnotationVisitor reader(String desc, String arrayKey, List<String> targets, List<String> strings, List<Integer> constants) {
        // Each annotation, nested annotation and array gets its own visitor through this method.
        // Array elements arrive with a null name, so they take the array's key instead.
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String name, Object value) {
                String key = name == null ? arrayKey : name;
                boolean accessor = desc.endsWith("/gen/Accessor;") || desc.endsWith("/gen/Invoker;");
                // The class-literal check comes first, so @Mixin target classes become targets and
                // never fall into the string branches below.
                if (value instanceof Type type && desc.endsWith("/mixin/Mixin;")) {
                    targets.add(type.getInternalName());
                } else if (key.equals("targets")) {
                    targets.add(((String) value).replace('.', '/'));
                    strings.add((String) value);
                } else if (key.equals("method") || key.equals("target") || accessor && key.equals("value")) {
                    strings.add((String) value);
                } else if (key.equals("intValue") && desc.endsWith("/injection/Constant;")) {
                    constants.add((Integer) value);
                }
            }

            @Override
            public AnnotationVisitor visitArray(String name) {
                return reader(desc, name, targets, strings, constants);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String name, String nestedDesc) {
                // A nested annotation, such as an @At inside an injector, is read with its own
                // descriptor, so its "target" and @Constant values are recognized.
                return reader(nestedDesc, null, targets, strings, constants);
            }
        };
    }
}
