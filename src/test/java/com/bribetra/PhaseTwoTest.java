/*
 * Covers the rebirth and what phase two changes. The lethal hit leaves the dragon at 1 health, and
 * 40 ticks later it is reborn with 400 health, speed, armour, effects and a new name. From then on
 * every hit is cut by a fifth, a repeated broadcast is held back for five seconds, and magical
 * fire charges are handed out once the reborn dragon falls to 200 health and are thrown on
 * right-click. Only players in the End receive phase-two messages.
 */
package com.bribetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PhaseTwoTest extends ServerTestBase {

    /**
     * Into phase two with the dragon reborn at tick 40.
     */
    void reborn() {
        // 250 is more than the starting 200 health, so this is the lethal hit that begins phase
        // two; the 40 ticks then bring the rebirth.
        console("hit 250", "tick 40");
    }

    @Test
    void firstLethalHitStartsPhaseTwoForEndPlayersOnly() {
        // carl is in the normal world, so he receives none of the phase-two messages.
        console("join alice 10 61 0", "join carl 0 61 0 world", "hit 250");
        assertEquals(1.0, dragon().getHealth());
        assertFalse(dragon().isDead());
        // These are entries 1 and 2 of alice's messages; index 0 is an earlier message that this
        // test does not pin down.
        assertEquals(List.of("§4⚡ التنين لم يُهزم بعد! ⚡", "§c🔥 Phase Two begins now! Get ready! 🔥"), messages("alice").subList(1, 3));
        assertTrue(messages("carl").isEmpty());

        // At tick 39 the maximum is still 200, and one tick later it is 400, so the rebirth lands
        // exactly 40 ticks after the hit.
        console("tick 39");
        assertEquals(200.0, dragon().getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        console("tick 1");
        assertEquals(400.0, dragon().getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        assertEquals(400.0, dragon().getHealth());
        assertEquals(0.4, dragon().getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue());
        assertEquals(5.0, dragon().getAttribute(Attribute.GENERIC_ARMOR).getValue());
        Map<PotionEffectType, Integer> effects = dragon().getActivePotionEffects().stream()
            .collect(Collectors.toMap(PotionEffect::getType, PotionEffect::getAmplifier));
        // Speed has amplifier 1, which is Speed II; regeneration and fire resistance have 0, which
        // is level I.
        assertEquals(Map.of(PotionEffectType.SPEED, 1, PotionEffectType.REGENERATION, 0, PotionEffectType.FIRE_RESISTANCE, 0), effects);
        assertEquals("§4🔥§l Reborn End Dragon §4🔥", dragon().getCustomName());
        assertTrue(messages("alice").contains("§4💀 🐉 التنين عاد أقوى من ذي قبل! 🐉 💀"));
        assertTrue(messages("carl").isEmpty());

        // 1000 cut by a fifth is 800, far above 400, and the dragon dies, so there is no second
        // interception in phase two.
        console("hit 1000");
        assertTrue(dragon().isDead());
    }

    @Test
    void lethalHitInTheGapBeforeRebirthIsNotInterceptedAgain() {
        // The hit of 2 kills the dragon at 1 health before the rebirth; the unchanged 200 maximum
        // at tick 40 shows that a dead dragon is not reborn.
        console("hit 250", "hit 2");
        assertTrue(dragon().isDead());
        console("tick 40");
        assertEquals(200.0, dragon().getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
    }

    @Test
    void phaseTwoHitsAreReduced() {
        reborn();
        // 100 becomes 80 after the cut, leaving 400 - 80 = 320.
        console("hit 100");
        assertEquals(320.0, dragon().getHealth());
    }

    @Test
    void sameBroadcastWithinFiveSecondsGoesOutOnce() throws Exception {
        // Two barrages run by tick 640, but the same text reaches alice only once, since both come
        // within the five-second window.
        configure("phase-two.special-attack-interval", "1");
        console("join alice 10 61 0", "hit 250");
        tickTo(640);
        // Two barrages have run, each 8 times 2 small fireballs.
        assertEquals(32, end().getEntities().stream().filter(entity -> entity.getType() == EntityType.SMALL_FIREBALL).count());
        String barrage = "§6🔥 Dragon launches explosive fireball barrage! 🔥";
        assertEquals(1, messages("alice").stream().filter(barrage::equals).count());
    }


    @Test
    void fireChargesOnceAtThresholdToPlayersInRange() {
        console("join alice 10 61 0", "join dave 70 61 0");
        reborn();
        // 125 cut to 100 leaves 300, above 200, so no charges yet.
        console("hit 125");
        assertNull(player("alice").getInventory().getContents()[0]);

        // The second 125 brings the dragon to exactly 200, and alice, in range, gets 10 charges in
        // her first slot; dave at x 70 gets none.
        console("hit 125");
        assertEquals(200.0, dragon().getHealth());
        ItemStack reward = player("alice").getInventory().getContents()[0];
        assertEquals(Material.FIRE_CHARGE, reward.getType());
        assertEquals(10, reward.getAmount());
        assertEquals("§6🔥 Dragon's Magical Fire Charge", reward.getItemMeta().getDisplayName());
        assertNull(player("dave").getInventory().getContents()[0]);

        // A further hit to 120 adds nothing: the count stays 10 and the second slot stays empty,
        // so the reward is given once.
        console("hit 100");
        assertEquals(10, player("alice").getInventory().getContents()[0].getAmount());
        assertNull(player("alice").getInventory().getContents()[1]);
    }

    @Test
    void fullInventoryGetsChargesDroppedBesideThePlayer() {
        // 2304 stones are 36 stacks of 64, enough to fill the 36 main slots of a player inventory,
        // so the charges have no room.
        console("join bob 10 61 0", "give bob STONE 2304");
        reborn();
        // 300 cut to 240 takes the reborn 400 straight to 160, past 200 in one hit; the drop
        // record starts with the amount, the material and the name without colour.
        console("hit 300");
        assertEquals(1, end().getDrops().size());
        assertTrue(end().getDrops().get(0).startsWith("10 FIRE_CHARGE \"🔥 Dragon's Magical Fire Charge\""));
        assertTrue(messages("bob").contains("§e📦 Your inventory is full! Fire Charges dropped beside you!"));
    }

    List<Fireball> fireballs() {
        return end().getEntities().stream().filter(Fireball.class::isInstance).map(Fireball.class::cast).collect(Collectors.toList());
    }

    @Test
    void magicalFireChargeIsThrownAndUsedUpButPlainOneIsLeftAlone() {
        console("join alice 10 61 0", "join carl 12 61 0", "give carl FIRE_CHARGE 3");
        reborn();
        // alice gets her charges from the hit; carl's three came from the give command and are
        // plain fire charges without the magical name.
        console("hit 300", "use alice");
        assertEquals(1, fireballs().size());
        Fireball fireball = fireballs().get(0);
        assertEquals(player("alice"), fireball.getShooter());
        // y 62.62 is alice's feet at 61 plus the 1.62 eye height of a standing player, so the
        // fireball starts at her eyes.
        assertEquals(62.62, fireball.getLocation().getY(), 1e-9);
        assertEquals(5.0f, fireball.getYield());
        assertTrue(fireball.isIncendiary() && fireball.isGlowing());
        assertEquals("§6🔥 Magical Fire Charge", fireball.getCustomName());
        assertEquals(9, player("alice").getInventory().getItemInMainHand().getAmount());

        // With one charge left, the throw must remove the item entirely, leaving air in the main
        // hand.
        player("alice").getInventory().getItemInMainHand().setAmount(1);
        console("use alice");
        assertEquals(Material.AIR, player("alice").getInventory().getItemInMainHand().getType());

        // The two fireballs are alice's two throws; carl's use adds none and leaves his three
        // plain charges.
        console("use carl");
        assertEquals(2, fireballs().size());
        assertEquals(3, player("carl").getInventory().getItemInMainHand().getAmount());
    }
}
