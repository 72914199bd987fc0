package com.example.resonantedge.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Job 32: resonantedge.mixins.json lists every mixin class of the mod, and each listed class exists. */
class MixinConfigTest {
    @Test
    void configListsEveryCompiledMixinClass() throws Exception {
        ClassLoader loader = MixinConfigTest.class.getClassLoader();
        JsonObject config = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream("resonantedge.mixins.json"))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        for (String side : new String[] {"mixins", "client"}) {
            for (JsonElement name : config.getAsJsonArray(side)) {
                Class.forName(pkg + "." + name.getAsString(), false, loader);
                listed.add(name.getAsString());
            }
        }
        Set<String> compiled = new TreeSet<>();
        String first = config.getAsJsonArray("mixins").get(0).getAsString();
        File root = new File(loader.getResource(pkg.replace('.', '/') + "/" + first + ".class").toURI()).getParentFile();
        for (String sub : new String[] {"", "client"}) {
            for (File f : new File(root, sub).listFiles()) {
                if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                    compiled.add((sub.isEmpty() ? "" : sub + ".") + f.getName().replace(".class", ""));
                }
            }
        }
        assertEquals(compiled, listed);
    }
}
