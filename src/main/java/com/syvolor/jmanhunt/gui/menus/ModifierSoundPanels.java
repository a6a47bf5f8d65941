package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.PanelResolutionService;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The SOUND value panel: an enabled toggle, the sound id and pitch/volume rows,
 * each saved through the layered write path of {@link ModifierValueLayers}.
 */
final class ModifierSoundPanels
{
  /**
   * @param panels the parent modifier panels (permission + player context)
   * @param settings the live settings cache
   * @param texts the shared panel texts
   * @param deps the shared panel dependencies
   */
  ModifierSoundPanels(ModifierPanels panels, ModifierSettingStore settings,
      ModifierPanels.PanelTexts texts, ModifierPanels.PanelDeps deps)
  {
    this.panels = panels;
    this.settings = settings;
    this.texts = texts;
    this.deps = deps;
  }

  private final ModifierPanels panels;
  private final ModifierSettingStore settings;
  private final ModifierPanels.PanelTexts texts;
  private final ModifierPanels.PanelDeps deps;

  /**
   * The editable sound value as a parsed {@code [enabled, id, pitch, volume]}.
   *
   * @param enabled whether plays are audible
   * @param id the sound id
   * @param pitch the pitch
   * @param volume the volume
   */
  public record SoundTuple(boolean enabled, String id, double pitch, double volume)
  {
  }

  /**
   * Parse a stored SOUND value into its editable parts.
   *
   * @param raw the stored value
   * @return the value, or disabled / empty id / pitch 1 / volume 1 when it does
   *         not coerce to a four-part sound
   */
  static SoundTuple soundOf(Object raw)
  {
    // Coercion with a null fallback yields something other than a four-part list for bad input,
    // which selects the default tuple below.
    Object coerced = ModifierSettingInputs.coerce(ModifierSettingType.SOUND, raw, null);
    if (coerced instanceof List<?> parts && parts.size() == 4)
    {
      // The casts rely on SOUND coercion producing Boolean, text and two Numbers in that order.
      return new SoundTuple((Boolean) parts.get(0), String.valueOf(parts.get(1)),
          ((Number) parts.get(2)).doubleValue(), ((Number) parts.get(3)).doubleValue());
    }
    // Fallback tuple: disabled, empty id, pitch 1.0 and volume 1.0.
    return new SoundTuple(false, "", 1.0, 1.0);
  }

  /**
   * The SOUND value panel: an Enabled toggle, the sound id prompted like a text
   * input, and pitch/volume prompted like number inputs. Each edit is saved right
   * away.
   *
   * @param id the modifier id
   * @param path the setting path
   * @param parent navigate target to return to
   * @param dev whether the value edits the global default
   * @param lobby the editing lobby, null from the modifier list
   * @return the sound value panel
   */
  public Menu soundPanel(String id, String path, Supplier<Menu> parent, boolean dev,
      Integer lobby)
  {
    ModifierSettingNode node = this.settings.settingNode(id, path);
    String name = node == null ? ModifierPanels.keyOf(path)
        : ModifierSettings.displayName(node, ModifierPanels.keyOf(path));
    Supplier<Menu> rebuild = () -> soundPanel(id, path, parent, dev, lobby);
    // The shown value follows layer precedence: lobby override, then global, then node value.
    SoundTuple current = soundOf(ModifierValueLayers.rawValue(this.settings, this.deps.overrides(), lobby, id,
        path));
    SoundTuple fallback = soundDefault(node);
    // This path is only displayed in the lore; it is not where the value is written.
    String entryPath = "config.settings." + path;
    // Each button captures this snapshot; an edit rewrites the whole tuple from it, so the panel
    // must rebuild after every save to stay current.
    List<MenuButton> buttons = List.of(
        soundEnabledButton(id, path, current, fallback, entryPath, rebuild, dev),
        soundIdButton(id, path, current, fallback, entryPath, rebuild, dev),
        soundDoubleButton(id, path, this.texts.modifiersGui().getLabelPitch(),
            current.pitch(), fallback.pitch(),
            value -> new SoundTuple(current.enabled(), current.id(), value, current.volume()),
            entryPath, rebuild, dev),
        soundDoubleButton(id, path, this.texts.modifiersGui().getLabelVolume(),
            current.volume(), fallback.volume(),
            value -> new SoundTuple(current.enabled(), current.id(), current.pitch(), value),
            entryPath, rebuild, dev));
    return PanelResolutionService.menu(GuiTexts.title(this.texts.messages(), name),
        buttons, this.deps.gui(),
        GuiTexts.name(this.texts.messages(), this.texts.modifiersGui().getBack(), "Back"),
        parent, this.deps.panelsLog());
  }

  /**
   * The sound enabled toggle.
   *
   * @param id the modifier id
   * @param path the setting path
   * @param current the current sound value
   * @param fallback the fallback sound value for the reset slot
   * @param entryPath the config-relative entry path
   * @param rebuild rebuilds the sound panel
   * @param dev whether edits apply to defaults
   * @return the enabled toggle
   */
  private MenuButton soundEnabledButton(String id, String path, SoundTuple current,
      SoundTuple fallback, String entryPath, Supplier<Menu> rebuild, boolean dev)
  {
    List<String> lines = new ArrayList<>(FieldLore.lines(this.texts.manhuntGui(), new FieldLore.Field(
        null, this.onOff(current.enabled()), entryPath,
        ModifierTypeWords.word(this.texts.manhuntGui(), ModifierSettingType.BOOLEAN),
        null, null, null, this.onOff(fallback.enabled()),
        this.texts.modifiersGui().getEditorClickToggle(), false)));
    return TunableButtons.toggle(Material.LEVER,
        GuiTexts.name(this.texts.messages(), this.texts.modifiersGui().getLabelEnabled(),
            "Enabled"),
        GuiTexts.lore(this.texts.messages(), lines), current.enabled(),
        player -> flipSound(player, id, path, current, rebuild, dev), null);
  }

  /**
   * The sound id row, edited like a text input.
   *
   * @param id the modifier id
   * @param path the setting path
   * @param current the current sound value
   * @param fallback the fallback sound value for the reset slot
   * @param entryPath the config-relative entry path
   * @param rebuild rebuilds the sound panel
   * @param dev whether edits apply to defaults
   * @return the sound id row
   */
  private MenuButton soundIdButton(String id, String path, SoundTuple current,
      SoundTuple fallback, String entryPath, Supplier<Menu> rebuild, boolean dev)
  {
    List<String> lines = new ArrayList<>(FieldLore.lines(this.texts.manhuntGui(), new FieldLore.Field(
        null, current.id(), entryPath,
        ModifierTypeWords.word(this.texts.manhuntGui(), ModifierSettingType.SOUND),
        null, null, null, fallback.id(), this.texts.modifiersGui().getEditorClickEdit(), false)));
    return TunableButtons.row(Material.JUKEBOX,
        GuiTexts.name(this.texts.messages(), this.texts.modifiersGui().getLabelId(), "Id"),
        GuiTexts.lore(this.texts.messages(), lines), false,
        player -> soundIdPrompt(player, id, path, current, rebuild, dev), null, null);
  }

  /**
   * A prompted pitch/volume row.
   *
   * @param id the modifier id
   * @param path the setting path
   * @param label the row label
   * @param current the current value
   * @param fallback the fallback value for the reset slot
   * @param patch builds the next sound value from a new number
   * @param entryPath the config-relative entry path
   * @param rebuild rebuilds the sound panel
   * @param dev whether edits apply to defaults
   * @return the sound number row
   */
  private MenuButton soundDoubleButton(String id, String path, String label, double current,
      double fallback, DoubleFunction<SoundTuple> patch, String entryPath,
      Supplier<Menu> rebuild, boolean dev)
  {
    List<String> lines = new ArrayList<>(FieldLore.lines(this.texts.manhuntGui(), new FieldLore.Field(
        null, String.valueOf(current), entryPath,
        ModifierTypeWords.word(this.texts.manhuntGui(), ModifierSettingType.DOUBLE),
        null, null, null, String.valueOf(fallback),
        this.texts.modifiersGui().getEditorClickEdit(), false)));
    return TunableButtons.row(Material.PAPER, GuiTexts.name(this.texts.messages(), label, label),
        GuiTexts.lore(this.texts.messages(), lines), false,
        player -> soundDoublePrompt(player, id, path, label, current, patch, rebuild, dev),
        null, null);
  }

  /**
   * Commit a flipped Enabled on the sound value, saving the whole tuple.
   *
   * @param player the toggling player
   * @param id the modifier id
   * @param path the setting path
   * @param current the value before the flip
   * @param rebuild rebuilds the sound panel
   * @param dev whether edits apply to defaults
   */
  private void flipSound(Player player, String id, String path, SoundTuple current,
      Supplier<Menu> rebuild, boolean dev)
  {
    if (this.panels.denied(player))
    {
      return;
    }
    // Flipping Enabled still validates the id, so a sound with an empty or unknown id cannot be
    // toggled until the id is fixed.
    String error = commitSound(player, id, path,
        new SoundTuple(!current.enabled(), current.id(), current.pitch(), current.volume()), dev);
    // On failure the panel is not rebuilt, leaving the player on the unchanged panel.
    if (error != null)
    {
      this.texts.messages().messageRaw(player, error);
      this.texts.sounds().playAngrySound(player);
      return;
    }
    this.texts.sounds().playNeutralSound(player);
    this.deps.gui().navigate(player, rebuild.get());
  }

  /**
   * The single input prompt for the sound id row.
   *
   * @param player the clicking player
   * @param id the modifier id
   * @param path the setting path
   * @param current the current sound value
   * @param rebuild navigate target on cancel and on return
   * @param dev whether the save edits the global default
   */
  private void soundIdPrompt(Player player, String id, String path, SoundTuple current,
      Supplier<Menu> rebuild, boolean dev)
  {
    if (this.panels.denied(player))
    {
      return;
    }
    FieldPrompts.prompt(this.deps.dialogs(), this.deps.gui(), this.texts.messages(),
        this.texts.modifiersGui(), this.texts.modifiers(), this.texts.sounds(),
        player, rebuild, this.texts.modifiersGui().getLabelId(), current.id(),
        false, raw ->
        {
          // The id is trimmed before both the check and the write, so surrounding spaces are never
          // stored.
          String cleaned = raw == null ? "" : raw.trim();
          String error = soundIdError(cleaned);
          if (error != null)
          {
            // A non-null return is shown as the prompt error; null means the value was saved.
            return error;
          }
          return writeSound(player, id, path,
              new SoundTuple(current.enabled(), cleaned, current.pitch(), current.volume()),
              dev);
        });
  }

  /**
   * The single input prompt for a pitch/volume row.
   *
   * @param player the clicking player
   * @param id the modifier id
   * @param path the setting path
   * @param label the row label, also the prompt title
   * @param current the current value, pre-filled
   * @param patch builds the next sound value from the new number
   * @param rebuild navigate target on cancel and on return
   * @param dev whether the save edits the global default
   */
  private void soundDoublePrompt(Player player, String id, String path, String label,
      double current, DoubleFunction<SoundTuple> patch, Supplier<Menu> rebuild, boolean dev)
  {
    if (this.panels.denied(player))
    {
      return;
    }
    FieldPrompts.prompt(this.deps.dialogs(), this.deps.gui(), this.texts.messages(),
        this.texts.modifiersGui(), this.texts.modifiers(), this.texts.sounds(),
        player, rebuild, label, String.valueOf(current), false, raw ->
        {
          // Non-numeric input is rejected with the label substituted; no range is enforced here on
          // pitch or volume.
          Double value = SettingCoerce.parseDouble(raw == null ? "" : raw.trim());
          if (value == null)
          {
            return this.texts.modifiersGui().getInputMustNumber().replace("{label}", label);
          }
          // The current id is revalidated, so editing pitch or volume on a sound with a bad id
          // fails.
          return commitSound(player, id, path, patch.apply(value), dev);
        });
  }

  /**
   * Validate and save a sound value: the id must be non-empty and known before it
   * is written.
   *
   * @param player the committing player
   * @param id the modifier id
   * @param path the setting path
   * @param tuple the sound value to save
   * @param dev whether the save edits the global default
   * @return null on success, otherwise the error text to show
   */
  private String commitSound(Player player, String id, String path, SoundTuple tuple,
      boolean dev)
  {
    String error = soundIdError(tuple.id());
    if (error != null)
    {
      return error;
    }
    return writeSound(player, id, path, tuple, dev);
  }

  /**
   * Block a save of a sound id that is empty or not a known sound.
   *
   * @param id the sound id the player typed
   * @return the rejection message, or null when the id may be saved
   */
  private String soundIdError(String id)
  {
    // Callers pass trimmed or stored ids; a null id here would throw.
    if (id.isEmpty())
    {
      return this.texts.modifiersGui().getSoundEmpty();
    }
    return this.deps.soundKnown().test(id) ? null
        : this.texts.modifiersGui().getUnknownSound().replace("{input}", id);
  }

  /**
   * Write a sound value as {@code [enabled, id, pitch, volume]} into the edited
   * layer and confirm it in chat.
   *
   * @param player the committing player
   * @param id the modifier id
   * @param path the setting path
   * @param tuple the sound value to save
   * @param dev whether the value edits the global default
   * @return null on success, otherwise the error text to show
   */
  String writeSound(Player player, String id, String path, SoundTuple tuple, boolean dev)
  {
    // A mutable list is written so the store receives the same four-part shape soundOf reads back.
    List<Object> value = new ArrayList<>(List.of(
        tuple.enabled(), tuple.id(), tuple.pitch(), tuple.volume()));
    // The layer comes from the player's current lobby, not the lobby the panel was opened with.
    boolean saved = ModifierValueLayers.writeValue(this.settings, this.deps.overrides(), this.panels.lobbyOf(player),
        id, path, value, dev);
    if (!saved)
    {
      return this.texts.modifiersGui().getSaveFailed();
    }
    this.texts.messages().messageRaw(player, this.texts.modifiers().getSettingSet(),
        Map.of("path", path, "value", ModifierSettings.chatValue(value)));
    return null;
  }

  /**
   * The sound setting's stored default, used by the reset slot.
   *
   * @param node the settings-tree node, may be null
   * @return the default sound value
   */
  private SoundTuple soundDefault(ModifierSettingNode node)
  {
    // With no stored default the reset slot shows the soundOf fallback tuple.
    if (node != null && node.getDef() != null && node.getDef().getValue() != null)
    {
      return soundOf(node.getDef().getValue().getDefaultValue());
    }
    return soundOf(null);
  }

  /**
   * An On/Off label used by the sound enabled tooltip.
   *
   * @param enabled the state
   * @return the localised label
   */
  private String onOff(boolean enabled)
  {
    return enabled ? this.texts.modifiersGui().getToggleOn()
        : this.texts.modifiersGui().getToggleOff();
  }
}
