/*
 * Drives the reborn dragon's special attacks from the console and checks them at fixed ticks
 * counted from server start. The checks cover which attack comes in each turn, which players it
 * reaches, the continuous lightning waves, and the help chest built on an obsidian platform with
 * glowstone lights. Every test starts phase two with a hit of 250, more than the dragon's 200
 * health, so the dragon is reborn at tick 40. The helpers read what the plugin left in the End
 * world and on players: entities by type, lightning and explosion records, chests, blocks and
 * active effects.
 */
package com.bribetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class AttackTest extends ServerTestBase {

    /**
     * Counts every entity in the End by type; a type with no entity is absent from the map, so get
     * returns null rather than 0.
     */
    Map<EntityType, Long> entityCounts() {
        return end().getEntities().stream().collect(Collectors.groupingBy(Entity::getType, Collectors.counting()));
    }

    /**
     * Maps each active effect type to its amplifier, where 0 is level I; Collectors.toMap would
     * throw if two effects shared a type.
     */
    Map<PotionEffectType, Integer> effects(String name) {
        return player(name).getActivePotionEffects().stream().collect(Collectors.toMap(PotionEffect::getType, PotionEffect::getAmplifier));
    }

    /**
     * Lightning records begin with their kind, such as "real" or "effect only", so the prefix
     * filter counts one kind at a time.
     */
    long lightning(String kind) {
        return end().getLightning().stream().filter(strike -> strike.startsWith(kind)).count();
    }

    @Test
    void attacksComeInRotationEachWithinItsRange() {
        // alice and bob are 21.5 blocks from the dragon, carl 48.9: inside the 50-block attack
        // range only.
        console("join alice 10 61 0", "join bob 0 61 10", "join carl 0 61 45", "hit 250", "tick 40", "hit 100");
        tickTo(460);
        assertTrue(messages("alice").contains("§6🔥 Dragon launches explosive fireball barrage! 🔥"));
        // 48 small fireballs are three times the 16 that one barrage makes for a single player in
        // PhaseTwoTest, which matches one volley for each of the three players, carl included.
        assertEquals(24L, entityCounts().get(EntityType.FIREBALL));
        assertEquals(48L, entityCounts().get(EntityType.SMALL_FIREBALL));

        tickTo(700);
        assertEquals(3, lightning("real"));

        tickTo(1000);
        // Poison has amplifier 1, level II, and weakness 0; carl at 48.9 blocks gets nothing, so
        // this attack reaches less far than that.
        assertEquals(Map.of(PotionEffectType.POISON, 1, PotionEffectType.WEAKNESS, 0), effects("alice"));
        assertEquals(Map.of(), effects("carl"));

        tickTo(1300);
        assertEquals(6L, entityCounts().get(EntityType.ENDERMAN));

        tickTo(1601);
        assertEquals(Set.of(PotionEffectType.BLINDNESS, PotionEffectType.NAUSEA), effects("bob").keySet());
        // The velocity above 0.49 shows bob was also pushed, not only given blindness and nausea.
        assertTrue(player("bob").getVelocity().length() > 0.49);
        tickTo(1700);
        // Alice is down to 5 of 20 health while carl keeps all 20, again out of reach at 48.9
        // blocks.
        assertEquals(5.0, player("alice").getHealth());
        assertEquals(20.0, player("carl").getHealth());

        tickTo(1900);
        // Food falls from 20 to 12 for alice only, and the dragon stands at 360, which is 40 above
        // the 320 left after the hit of 100 was cut to 80.
        assertEquals(12, player("alice").getFoodLevel());
        assertEquals(20, player("carl").getFoodLevel());
        assertEquals(360.0, dragon().getHealth());

        tickTo(2200);
        // Comparing the whole map also proves that the earlier poison and weakness have run out;
        // alice's health has fallen from 5 to 1.
        assertEquals(Map.of(PotionEffectType.SLOWNESS, 3, PotionEffectType.MINING_FATIGUE, 2), effects("alice"));
        assertEquals(1.0, player("alice").getHealth());
        assertEquals(Map.of(), effects("carl"));

        tickTo(2500);
        assertTrue(messages("alice").contains("§6🔥 Storm will last 30 seconds! 🔥"));
        tickTo(2700);
        // By tick 2700 there are 15 explosions, each of power 3.0 with fire and block breaking,
        // and each record holds 60.0 as a separate value.
        assertEquals(15, end().getExplosions().size());
        assertTrue(end().getExplosions().stream().allMatch(explosion -> explosion.startsWith("power 3.0, fire, breaks blocks") && explosion.contains(" 60.0 ")));
        String ended = "§a✅ Meteor storm ended! You can breathe safely now.";
        // The end message must be absent at 3100 and present at 3101, so the storm's length is
        // pinned to the tick.
        tickTo(3100);
        assertFalse(messages("alice").contains(ended));
        tickTo(3101);
        assertTrue(messages("alice").contains(ended));
    }

    /**
     * With lightning-strike off, its turn passes by tick 999 with no strike and no announcement,
     * yet poison still arrives at 1000: the skipped attack keeps its place in the rotation instead
     * of pulling the next one earlier.
     */
    @Test
    void disabledAttackTurnPassesWithNothing() throws Exception {
        configure("special-attacks.lightning-strike", "false");
        console("join alice 10 61 0", "hit 250");
        tickTo(999);
        assertEquals(0, lightning("real"));
        assertFalse(messages("alice").contains("§b⚡ Dragon summons lightning! ⚡"));
        tickTo(1000);
        assertTrue(effects("alice").containsKey(PotionEffectType.POISON));
    }

    /**
     * No player has joined, and the waves run anyway: three effect-only strikes by tick 280, then,
     * after the reload, three real ones by 480, while the first three still count only as effect
     * only.
     */
    @Test
    void continuousLightningWavesAreEffectsOrRealAsConfigured() throws Exception {
        console("hit 250");
        tickTo(280);
        assertEquals(3, lightning("effect only"));
        configure("continuous-lightning.real-damage", "true");
        tickTo(480);
        assertEquals(3, lightning("real"));
    }

    /**
     * Checked at 1000, past the 280 and 480 by which the previous test sees waves, so at least two
     * waves have been suppressed.
     */
    @Test
    void continuousLightningCanBeTurnedOff() throws Exception {
        configure("continuous-lightning.enabled", "false");
        console("hit 250");
        tickTo(1000);
        assertEquals(List.of(), end().getLightning());
    }

    /**
     * Skips empty slots, which hold null, and keeps only item types, so stack sizes and repeated
     * items are lost.
     */
    Set<Material> chestContents(Chest chest) {
        return Arrays.stream(chest.getInventory().getContents()).filter(item -> item != null).map(ItemStack::getType).collect(Collectors.toSet());
    }

    /**
     * At x -30, alice is about 35.5 blocks from the dragon at 0 80 0 (30 across, 19 down), and
     * dave at x 70 is about 72.5 blocks away, so only alice gets a chest: one by tick 60.
     */
    @Test
    void helpChestOnObsidianLitWithGlowstoneForEachPlayerInRange() {
        console("join alice -30 61 0", "join dave 70 61 0", "hit 250");
        tickTo(60);
        assertEquals(1, end().getChests().size());
        // Chest keys are "x y z" block coordinates; the arrival message shows the same place with
        // commas.
        String place = end().getChests().keySet().iterator().next();
        Chest chest = end().getChests().get(place);
        assertEquals("§6📦 alice's Enhanced Chest", chest.getCustomName());
        assertTrue(chestContents(chest).containsAll(Set.of(Material.NETHERITE_SWORD, Material.NETHERITE_HELMET,
            Material.ENCHANTED_GOLDEN_APPLE, Material.TOTEM_OF_UNDYING)));
        assertTrue(messages("alice").contains("§6📦 Your enhanced glowing chest has arrived at " + place.replace(" ", ", ") + "!"));
        assertTrue(messages("dave").stream().noneMatch(message -> message.contains("chest has arrived")));

        // The chest sits at y 61, the players' level, on two 3 by 3 obsidian layers at y 60 and y
        // 59.
        int[] at = Arrays.stream(place.split(" ")).mapToInt(Integer::parseInt).toArray();
        assertEquals(61, at[1]);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                assertEquals(Material.OBSIDIAN, end().getTypeAt(at[0] + x, 60, at[2] + z));
                assertEquals(Material.OBSIDIAN, end().getTypeAt(at[0] + x, 59, at[2] + z));
            }
        }
        // There are four lights, each one block up and two out along an axis, and one light three
        // blocks above the chest.
        for (int[] light : new int[][] {{2, 1, 0}, {-2, 1, 0}, {0, 1, 2}, {0, 1, -2}, {0, 3, 0}}) {
            assertEquals(Material.GLOWSTONE, end().getTypeAt(at[0] + light[0], at[1] + light[1], at[2] + light[2]));
        }
    }

    @Test
    void chestLandsOnFirstGroundBelowAndKeepsOtherBlocks() throws Exception {
        // Radius 0 puts the chest straight over alice at x 10, z 0; the stone at y 65 is the first
        // solid block below, so the chest goes to 10 66 0.
        configure("help-chests.spawn-radius", "0.0");
        console("join alice 10 61 0");
        end().setTypeAt(10, 65, 0, Material.STONE);
        end().setTypeAt(11, 65, 0, Material.GLOWSTONE);
        end().setTypeAt(8, 67, 0, Material.STONE);
        console("hit 250");
        tickTo(60);
        assertEquals(Set.of("10 66 0"), end().getChests().keySet());
        // The ground block under the chest becomes obsidian, but the glowstone beside it at 11 65
        // 0 stays, while the lower layer at 9 64 1 is filled.
        assertEquals(Material.OBSIDIAN, end().getTypeAt(10, 65, 0));
        assertEquals(Material.GLOWSTONE, end().getTypeAt(11, 65, 0));
        assertEquals(Material.OBSIDIAN, end().getTypeAt(9, 64, 1));
        // The light at x minus 2 would fall on 8 67 0, which holds stone, so it is not placed
        // there; the one at x plus 2, 12 67 0, is placed.
        assertEquals(Material.STONE, end().getTypeAt(8, 67, 0));
        assertEquals(Material.GLOWSTONE, end().getTypeAt(12, 67, 0));
    }

    @Test
    void itemGroupTogglesLeaveTheirGroupsOut() throws Exception {
        configure("help-chests.include-weapons", "false", "help-chests.include-food", "false");
        console("join alice 10 61 0", "hit 250");
        tickTo(60);
        Set<Material> contents = chestContents(end().getChests().values().iterator().next());
        // The set must match exactly, so the sword, bow, arrows, golden apple, beef and potion are
        // all absent.
        assertEquals(Set.of(Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.OBSIDIAN, Material.SCAFFOLDING,
            Material.NETHERITE_PICKAXE, Material.ENDER_PEARL, Material.TOTEM_OF_UNDYING, Material.EXPERIENCE_BOTTLE), contents);
    }
}
