/*
 * Loads the plugin's translated message strings into a map keyed by lower-cased node name. The
 * constructor must run first. It makes sure a "texts" folder exists in the plugin data folder,
 * refreshes the languages listing there, and copies each bundled locale file that is not yet on
 * disk. It then fills the map in three layers: bundled en_US, on-disk en_US, then the requested
 * language, so later layers overwrite earlier keys. getText only reads that map; the folder is a
 * static field, so the last constructed instance sets it for all.
 */
package me.syrolor.hdb.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import me.syrolor.hdb.Main;

import org.bukkit.plugin.java.JavaPlugin;

public class Locale {

    private static final String FILE_EXTENSION = ".lang";
    private static final String DEFAULT = "en_US";
    private static File textsFolder;
    private HashMap<String, String> nodes = new HashMap<String, String>();

    /**
     * Codes whose bundled resource is missing get a null URL from getResource, and the resulting
     * exception in copyTextFile makes them count as 0.
     */
    private enum locale {
        en_US, de_DE, pl_PL, pt_BR, pt_PT, fr_FR, it_IT, cs_CZ, es_MX, ru_RU, lc_US, ko_KR, nl_NL, ro_RO, uk_UA, zh_CN
    }

    public Locale(String language, JavaPlugin plugin) {
        textsFolder = new File(plugin.getDataFolder(), "texts/");
        if (!textsFolder.exists()) {
            Main.main.getLogger().info("Could not load find \"texts\" folder!");
            Main.main.getLogger().info("Creating new folder");
            textsFolder.mkdir();
        }
        
        copyLanguageFile();

        // Counts only files copied in this run, because copyTextFile returns 1 just after a
        // successful copy.
        int i = 0;
        for (locale l : locale.values()) {
            i += copyTextFile(l.toString());
        }
        if (i != 0) {
            Main.main.getLogger().info("Imported " + i + " new languages!");
        }

        loadDefaultText();

        // Order matters: on-disk en_US values override the bundled ones, and the selected language
        // then overrides both, so keys it lacks keep their English text.
        loadText(DEFAULT, true);
        loadText(language, false);
    }

    private void loadText(String code, boolean isDefault) {
        try {
            File textFile = getTextFile(code);

            if (textFile == null) {
                Main.main.getLogger().warning("Could not load \"" + code.toUpperCase() + FILE_EXTENSION + "\" file!");
                return;
            }

            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(textFile), "UTF-8"));

            String s;
            while ((s = r.readLine()) != null) {
                if (!s.equalsIgnoreCase("")) {
                    // "! " lines are log messages, only shown for the selected language
                    if (s.startsWith("! ") && !isDefault) {
                        // Replacing & with § keeps the length, since both are single characters,
                        // so substring(2) still removes exactly the "! " prefix.
                        Main.main.getLogger().info(s.replace("&", "§").substring(2, s.length()));
                        continue;
                    }
                    if (!s.startsWith("#")) {
                        // The limit of 2 lets values contain ": ", so "title: A: B" gives key
                        // "title" and value "A: B"; lines without ": " are skipped.
                        String argument[] = s.split(": ", 2);
                        if (argument.length == 2) {
                            nodes.put(argument[0].toLowerCase(), argument[1].replace("&", "§"));
                        }
                    }
                }
            }
            r.close();
        } catch (Exception e) {
            Main.main.getLogger().warning("Could not load \"" + code.toUpperCase() + FILE_EXTENSION + "\" file!");
        }
    }

    private void loadDefaultText() {
        try {

            // Reads from the plugin jar rather than the data folder, so every bundled key has a
            // value even if the files on disk are edited or deleted.
            InputStream stream = getClass().getResourceAsStream("/texts/" + DEFAULT + FILE_EXTENSION);

            BufferedReader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String s;
            while ((s = r.readLine()) != null) {
                if (!s.equalsIgnoreCase("")) {
                    // Here any line starting with "!" is dropped, with or without the following
                    // space.
                    if (!s.startsWith("#") && !s.startsWith("!")) {
                        String argument[] = s.split(": ", 2);
                        if (argument.length == 2) {
                            nodes.put(argument[0].toLowerCase(), argument[1].replace("&", "§"));
                        }
                    }
                }
            }
            r.close();
        } catch (Exception e) {
            Main.main.getLogger().warning("Could not load default language file!");
        }
    }

    private File getTextFile(String code) {
        for (File f : textsFolder.listFiles()) {
            // The match ignores case, so a file named "EN_US.lang" is found for code "en_US".
            if (f.getName().equalsIgnoreCase(code + FILE_EXTENSION)) {
                return f;
            }
        }
        return null;
    }

    private int copyTextFile(String code) {
        URL textUrl = this.getClass().getResource("/texts/" + code + FILE_EXTENSION);
        File textFile = new File(textsFolder.getPath() + "/" + code + FILE_EXTENSION);
        // Existing files are never replaced, so a user's edits to a locale file survive restarts.
        if (!textFile.exists()) {
            try (InputStream in = textUrl.openStream()) {
                Files.copy(in, textFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Main.main.getLogger().info("Importing " + code + FILE_EXTENSION + " ...");
                return 1;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
    
    private void copyLanguageFile() {
        URL fileUrl = this.getClass().getResource("/texts/_languages.txt");
        File languageFile = new File(textsFolder.getPath() + "/_languages.txt");
        // Unlike the locale files, the languages listing is overwritten on every load, and any
        // failure is ignored.
        try (InputStream in = fileUrl.openStream()) {
            Files.copy(in, languageFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
        }
    }

    public String getText(String key) {
        if (nodes.keySet().contains(key.toLowerCase())) {
            return nodes.get(key.toLowerCase());
        }
        // A missing key returns the key itself in its original case.
        return key;
    }

}
