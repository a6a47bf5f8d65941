package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.LobbyTeleporter;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

/**
 * Everything the paid lobby toolbar backend is built from.
 *
 * @param settings  player settings persistence
 * @param lobbies   lobby service
 * @param teleporter lobby teleporter
 * @param lobbyConfigs live lobby config supplier
 * @param worldEngine world engine service
 * @param playerStates player state store
 * @param fakes       fake spectator service
 * @param queries     live-match lookups
 * @param gui         menu service
 * @param engineState engine state repository supplier
 * @param onlinePlayers live online player set
 * @param toolbarKey  persistent-data key marking toolbar items
 * @param warn        warning sink
 * @param panelsLog   logger for panel failures
 * @param tasks       task scheduler
 * @param roleTeams   role team service
 */
public record LobbyToolbarDeps(
    PlayersSettingsFacade settings,
    LobbyService lobbies,
    LobbyTeleporter teleporter,
    Supplier<LobbyConfig> lobbyConfigs,
    WorldEngineService worldEngine,
    PlayerStateStore playerStates,
    FakeSpectatorService fakes,
    MatchQuery queries,
    GuiService gui,
    Supplier<EngineStateRepository> engineState,
    Supplier<Collection<? extends Player>> onlinePlayers,
    NamespacedKey toolbarKey,
    Consumer<String> warn,
    Logger panelsLog,
    TaskScheduler tasks,
    RoleTeamService roleTeams
) {}
