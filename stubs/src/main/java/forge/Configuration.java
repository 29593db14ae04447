/*
 * Keeps settings as key=value lines grouped under named categories: load reads them from the file
 * if it exists, getOrCreateProperty fills missing keys with defaults, and save writes all
 * categories back.
 */
package forge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Forge (Minecraft 1.2.5), which can't be had here: a settings file of categories holding key=value lines.
//
//   # comment
//   general {
//       # a property's comment
//       key=value
//   }
public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();

    public Configuration(File file) { this.file = file; }

    private Map<String, Property> category(String name) {
        Map<String, Property> c = categories.get(name);
        if (c == null) {
            c = new LinkedHashMap<String, Property>();
            categories.put(name, c);
        }
        return c;
    }

    /** Reads the file where it exists. */
    public void load() throws IOException {
        if (!file.exists()) return;
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            Map<String, Property> current = null;
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                if (line.endsWith("{")) current = category(line.substring(0, line.length() - 1).trim());
                else if (line.equals("}")) current = null;
                else if (current != null && line.indexOf('=') > 0) {
                    Property p = new Property();
                    p.value = line.substring(line.indexOf('=') + 1).trim();
                    current.put(line.substring(0, line.indexOf('=')).trim(), p);
                }
            }
        } finally {
            in.close();
        }
    }

    /** The property, created with the default value where the file has none. */
    public Property getOrCreateProperty(String key, String category, String defaultValue) {
        Map<String, Property> c = category(category);
        Property p = c.get(key);
        if (p == null) {
            p = new Property();
            p.value = defaultValue;
            c.put(key, p);
        }
        return p;
    }

    /** Writes every category and property, creating the folder where needed. */
    public void save() throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            out.println("# Configuration file");
            for (Map.Entry<String, Map<String, Property>> c : categories.entrySet()) {
                out.println();
                out.println(c.getKey() + " {");
                for (Map.Entry<String, Property> p : c.getValue().entrySet()) {
                    if (p.getValue().comment != null) out.println("    # " + p.getValue().comment);
                    out.println("    " + p.getKey() + "=" + p.getValue().value);
                }
                out.println("}");
            }
        } finally {
            out.close();
        }
    }
}
