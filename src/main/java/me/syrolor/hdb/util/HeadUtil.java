/*
 * Creates skull items and game profiles that carry skin textures, and reads textures back out of
 * skulls. Textured skulls are made by placing a profile with a "textures" property into the skull
 * meta's private profile field through reflection. The player-based variants set the owner name
 * instead, and getB64 reads the same private field back. isValidCustomHead checks whether a
 * decoded texture value points at the Minecraft texture server. The two profile builders wrap
 * either a texture URL or a ready Base64 value in a profile with a random UUID.
 */
package me.syrolor.hdb.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class HeadUtil {

    public static ItemStack create(String b64, int amount, String title, String lore1, String lore2, UUID uuid) {
        // inject a profile carrying the texture via reflection.. allows for renaming

        ItemStack skull = new ItemStack(Material.SKULL_ITEM, amount, (short) 3);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // Only the given UUID and the textures property are set; the profile has no name.
        GameProfile profile = new GameProfile(uuid, null);
        profile.getProperties().put("textures", new Property("textures", b64));
        Field profileField = null;

        // Any reflection failure is swallowed, so the skull is still returned with its lore and
        // title but without the texture.
        try {
            profileField = meta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(meta, profile);
        } catch (Exception e) {

        }

        List<String> lore = new ArrayList<>();
        // lore2 is added before lore1, so it becomes the first lore line.
        if (lore2 != "") {
            lore.add(lore2);
        }
        if (lore1 != "") {
            lore.add(lore1);
        }

        meta.setLore(lore);
        if (title != "") {
            meta.setDisplayName(title);
        }

        skull.setItemMeta(meta);

        return skull;
    }

    public static ItemStack create(Player player, int amount, String title, String loreOne, String loreTwo) {
        ItemStack skull = new ItemStack(Material.SKULL_ITEM, amount, (short) 3);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // The head is tied to the player only by name.
        meta.setOwner(player.getName());
        List<String> lore = new ArrayList<>();
        if (!loreTwo.equals("")) {
            lore.add(loreTwo);
        }
        if (loreOne != "") {
            lore.add(loreOne);
        }

        meta.setLore(lore);
        if (title != "") {
            meta.setDisplayName(title);
        }

        skull.setItemMeta(meta);

        return skull;
    }

    public static ItemStack create(String player, int amount, String title, String lore) {
        ItemStack skull = new ItemStack(Material.SKULL_ITEM, amount, (short) 3);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        meta.setOwner(player);
        List<String> lore1 = new ArrayList<>();
        if (!lore.equals("")) {
            lore1.add(lore);
        }

        meta.setLore(lore1);
        if (title != "") {
            meta.setDisplayName(title);
        }
        skull.setItemMeta(meta);

        return skull;
    }

    public static String getB64(ItemStack item) {
        try {
            String value = "";
            if (item.getType().equals(Material.SKULL_ITEM) && item.hasItemMeta()) {
                SkullMeta skullmeta = (SkullMeta) item.getItemMeta();
                // Non-skull items, items without meta and skulls with an owner all give an empty
                // string. Callers therefore treat an empty result as having no custom texture.
                if (!skullmeta.hasOwner()) {
                    Field profile = skullmeta.getClass().getDeclaredField("profile");
                    profile.setAccessible(true);
                    GameProfile gameProfile = (GameProfile) profile.get(skullmeta);
                    if (gameProfile != null) {
                        // Only the first textures value is taken. If the property is absent, the
                        // loop never runs and the result stays empty.
                        for (Property textureProperty : gameProfile.getProperties()
                                .get("textures")) {
                            value = textureProperty.getValue();
                            break;
                        }
                    }
                }
            }

            return value;
        } catch (Throwable t) {
            // Reflection errors leave through rethrow unchanged and undeclared, so callers must
            // catch them themselves.
            throw rethrow(t);
        }
    }

    public static boolean isValidCustomHead(String base64) {
        Base64.Decoder decoder = Base64.getDecoder();
        // Input that is not valid Base64 makes decode throw IllegalArgumentException instead of
        // returning false.
        byte[] decodedBytes = decoder.decode(base64);
        String decoded = new String(decodedBytes);
        // The decoded text is only searched for the texture-server URL prefix; no JSON is parsed.
        if (decoded.contains("http://textures.minecraft.net/texture/")) {
            return true;
        }
        return false;
    }

    public static GameProfile getNonPlayerProfile(String b64Url) {

        // Instead of handing over a player name and its uuid,
        // we need to create a random UUID and texture.
        // The textures are coded as url: "http://textures.minecraft.net/texture/#{hash}" into base64.
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        // The URL is wrapped in a textures, SKIN, url structure, and the whole text is
        // Base64-encoded before it is stored as the property value.
        profile.getProperties().put("textures",
                new Property("textures", Base64Coder.encodeString("{textures:{SKIN:{url:\"" + b64Url + "\"}}}")));
        return profile;
    }

    public static GameProfile getNonPlayerProfileBase64(String b64) {
        // Each call makes a new random UUID, so two profiles built from the same value never share
        // an id.
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        profile.getProperties().put("textures",
                new Property("textures", b64));
        return profile;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and the original throwable, checked
        // or not, is thrown as it is. The return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
