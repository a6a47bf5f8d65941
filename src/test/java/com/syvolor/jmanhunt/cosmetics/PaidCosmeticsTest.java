/*
 * Builds the premium cosmetics stack around a PaidBench: the cosmetics and match-drops registrars
 * on the server's data folder, effect and XP-drop dependencies, and a CosmeticHooks on
 * Edition.PAID, with a Vault plugin and Economy service registered so duplicate drops pay money.
 * Each test gets a new bench from start and closes it in stop. The tests cover unlocking and
 * equipping a lobby cosmetic, kill and score XP with a guaranteed drop, and the bad-signal mob
 * that a rainy compass interference spawns, which peaceful difficulty turns off and the menu lore
 * reports.
 */
package com.syvolor.jmanhunt.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.command.QuietConsoleDispatch;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.economy.VaultHook;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Premium cosmetics, built behind the gate as ServicesModule builds the hooks. */
class PaidCosmeticsTest {

    /**
     * Made anew for each test in start and closed in stop.
     */
    PaidBench bench;
    MatchDropsRegistrar drops;
    CosmeticHooks hooks;
    /**
     * The balance the duplicate-drop payout is asserted against.
     */
    Economy economy = new Economy();
    Player alice;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        bench = new PaidBench(dir);
        JManhuntLogger log = bench.get(JManhuntLogger.class);
        ConfigRegistrar config = bench.get(ConfigRegistrar.class);
        // On the premium edition the advanced files are the server's own data files.
        CosmeticsRegistrar cosmetics = new CosmeticsRegistrar(bench.handle.dataFolder(), bench.handle::resource,
                Edition.PAID, log);
        cosmetics.register();
        drops = new MatchDropsRegistrar(bench.handle.dataFolder(), bench.handle::resource, Edition.PAID, log);
        drops.register();
        // Match data, world engine, particle systems and world-engine settings are passed as
        // suppliers, read only when an effect runs.
        EffectDeps effects = new EffectDeps(bench.handle, bench.get(SoundService.class),
                bench.get(ConfigService.class), bench.get(PlayerStateStore.class), bench.get(LobbyService.class),
                () -> (MatchQuery) bench.get(GameManager.class), () -> bench.get(WorldEngineService.class),
                () -> bench.get(GameManager.class).parts().particleSystems(),
                () -> config.getRoot().getWorldEngine(), bench.get(LobbyConfigRegistrar.class)::getLobbyConfig);
        // Vault (the stand-in) is installed, so duplicate drops pay out money.
        JavaPlugin vault = new JavaPlugin() { };
        // A Vault plugin is added and enabled, and then the Economy is registered, before
        // VaultHook.start below looks for it.
        vault.init("Vault", "1.7", dir.resolve("plugins/Vault").toFile());
        bench.server.getPluginManager().addPlugin(vault);
        bench.server.getPluginManager().enablePlugin(vault);
        bench.server.getServicesManager().register(Economy.class, economy);
        // The predicate that accepts every player and the online-player source are passed as
        // given; drops read their config through the supplier, so the test's later setters take
        // effect.
        XpDropDeps rewards = new XpDropDeps(drops::getMatchDropsConfig, VaultHook.start(Edition.PAID, log),
                config.getRoot().getSettings().getServer()::getLanguage, QuietConsoleDispatch::dispatch,
                player -> true, Bukkit::getOnlinePlayers);
        // The hooks get the engine state repository only if the bench registered one, and null
        // otherwise.
        hooks = new CosmeticHooks(new CosmeticHooks.HooksDeps(Edition.PAID, cosmetics::getCosmeticsConfig,
                bench.registry.find(EngineStateRepository.class).orElse(null), bench.get(MessageService.class),
                bench.get(GuiService.class), bench.plugin.getLogger(), log, effects, rewards,
                new PlayersSettingsFacade(bench.get(OverrideService.class),
                        config.getRoot().getSettings().getPlayers(), Edition.PAID),
                bench.handle.dataFolder(), bench.handle::resource, bench.handle));
        alice = bench.join("Alice");
        // The server grants everyone this one cosmetic's node, which makes it obtainable.
        bench.server.setPermissionDefault("jmanhunt.cosmetics.lobby.floor.white-dust", "true");
    }

    @AfterEach
    void stop() {
        bench.close();
    }

    @Test
    void aPlayerUnlocksEquipsAndShowsALobbyEffect() {
        // Equipping fails before unlocking; a second unlock reports already owned, and an unknown
        // id is told apart from an unobtainable one.
        assertEquals(CosmeticsBackend.EquipResult.NOT_OWNED, hooks.equip(alice, "lobby.floor.white-dust"));
        assertEquals(CosmeticsBackend.UnlockResult.UNLOCKED, hooks.unlock(alice, "lobby.floor.white-dust"));
        assertEquals(CosmeticsBackend.UnlockResult.ALREADY_OWNED, hooks.unlock(alice, "lobby.floor.white-dust"));
        assertEquals(CosmeticsBackend.UnlockResult.UNKNOWN_ID, hooks.unlock(alice, "lobby.floor.nothing"));
        assertEquals(CosmeticsBackend.UnlockResult.NOT_OBTAINABLE, hooks.unlock(alice, "lobby.aura.snowfall"));
        assertEquals(CosmeticsBackend.EquipResult.EQUIPPED, hooks.equip(alice, "lobby.floor.white-dust"));
        assertEquals(Optional.of("lobby.floor.white-dust"), hooks.equipped(alice.getUniqueId(), CosmeticSlot.FLOOR));
        // Particles are counted before and after one lobby tick to show the equipped floor effect
        // sends some.
        int before = alice.particlesSent();
        hooks.tickLobby();
        assertTrue(alice.particlesSent() > before);
    }

    @Test
    void matchKillsAndScoresEarnXpAndCertainDropsUnlockThenPayOutThroughVault() {
        // With no player minimum and a certain elimination chance, each kill rolls a drop.
        drops.getMatchDropsConfig().getDrops().setMinPlayers(0);
        drops.getMatchDropsConfig().getDrops().setEliminationChance(1.0);
        // The first kill gives 35 XP and drops white-dust, the only obtainable cosmetic.
        hooks.onMatchKill(7L, alice, true);
        assertEquals(35, hooks.xpOf(alice.getUniqueId()));
        assertEquals(Set.of("lobby.floor.white-dust"), hooks.ownedIds(alice.getUniqueId()));
        // The only obtainable cosmetic is owned now: the next drop is a duplicate and pays its rarity's amount.
        hooks.onMatchKill(7L, alice, true);
        // The second drop is a duplicate and pays 5.0 through Vault instead of a cosmetic.
        assertEquals(5.0, economy.getBalance(alice));
        hooks.onMatchEnd(7L, null, Map.of(alice.getUniqueId(), 40), Set.of(alice.getUniqueId()));
        // Two kills at 35 each plus the score of 40 at match end give 35 + 35 + 40 = 110.
        assertEquals(110, hooks.xpOf(alice.getUniqueId()));
    }

    @Test
    void aBadSignalShowsTheHuntersMobBrieflyAndPeacefulDisablesItWithTheMenuSaying() {
        alice.setOp(true);
        bench.join("Bob");
        // Interference is turned on for rain only, through the config command, before the match
        // starts.
        String interference = "mh config settings.compass.signal.interference.";
        for (String line : new String[] {"mh lobby join 1 Alice", "mh lobby join 1 Bob", "mh setplayer Alice hunter",
                "mh setplayer Bob speedrunner", interference + "enabled true", interference + "climate.weather.enabled true",
                interference + "climate.weather.interfere-during RAIN", "mh start"}) {
            bench.server.dispatchCommand(alice, line);
        }
        // The match runs 700 ticks before the compass is refreshed.
        for (int tick = 0; tick < 700; tick++) bench.server.tick();
        assertEquals(CosmeticsBackend.EquipResult.EQUIPPED, hooks.equip(alice, "compass.bad-signal.cat"));
        CompassManager compass = bench.get(CompassManager.class);
        // The bench's compass manager must be handed the hooks before a refresh can spawn the mob.
        compass.setCosmeticHooks(hooks);
        World world = alice.getWorld();
        // A storm means rain, which makes the signal bad on the next refresh and spawns one cat
        // without AI.
        world.setStorm(true);
        compass.refreshCompass(alice);
        var cats = world.getEntities().stream().filter(it -> it.getType() == EntityType.CAT).toList();
        assertEquals(1, cats.size());
        assertFalse(((LivingEntity) cats.get(0)).hasAI());
        // The signal clears; the cat goes after its lifetime (40 ticks).
        world.setStorm(false);
        // After the storm ends, 40 ticks, the cat's lifetime, pass and the cat is gone.
        for (int tick = 0; tick < 40; tick++) bench.server.tick();
        assertTrue(world.getEntities().stream().noneMatch(it -> it.getType() == EntityType.CAT));
        // With peaceful difficulty the same rainy refresh spawns no cat.
        world.setDifficulty(Difficulty.PEACEFUL);
        world.setStorm(true);
        compass.refreshCompass(alice);
        assertTrue(world.getEntities().stream().noneMatch(it -> it.getType() == EntityType.CAT));
        // The menu is walked from Compass to Bad Signal, and the lore of every item in the open
        // page is joined into one string.
        hooks.openMenu(alice);
        click("Compass");
        click("Bad Signal");
        var top = alice.getOpenInventory().getTopInventory();
        String lore = "";
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null && top.getItem(slot).getItemMeta().lore() != null) {
                lore += top.getItem(slot).getItemMeta().lore().stream().map(Server::plain).toList();
            }
        }
        assertTrue(lore.contains("Disabled while the game world is peaceful"), lore);
    }

    /**
     * Left-clicks the first top-inventory slot whose plain display name starts with the given
     * text, and fails the test if no item matches.
     */
    private void click(String name) {
        var top = alice.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            var item = top.getItem(slot);
            if (item != null && item.getItemMeta().hasDisplayName() && Server.plain(item.getItemMeta().displayName()).startsWith(name)) {
                bench.get(GuiService.class).click(alice, slot, ClickType.LEFT);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }
}
