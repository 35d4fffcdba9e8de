// Stand-in for the Bukkit 1.12 API (org.bukkit.configuration.file.FileConfiguration).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    public abstract String saveToString();

    /**
     * Bukkit declares InvalidConfigurationException for text it cannot parse; no checked exception
     * is declared here.
     */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Writer writer = new OutputStreamWriter(new java.io.FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            writer.write(saveToString());
        } finally {
            writer.close();
        }
    }

    public void load(File file) throws IOException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        loadFromString(builder.toString());
    }

    public void setDefaults(MemorySection defaults) {
        // Null is accepted here, whereas Bukkit's setDefaults rejects it with
        // IllegalArgumentException.
        this.defaults = defaults;
    }
}
