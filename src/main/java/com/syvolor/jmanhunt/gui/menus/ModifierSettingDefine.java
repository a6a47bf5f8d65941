package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingDef;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingSpec;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Define dialog for one settings level. Captures the name, creates the entry (a
 * folder, or a BOOLEAN setting defaulting to OFF) and saves.
 */
final class ModifierSettingDefine
{
  ModifierSettingDefine(ModifierStore store, ModifierConfigMenus.ConfigTexts texts,
      ModifierConfigMenus.ConfigDeps deps)
  {
    this.store = store;
    this.texts = texts;
    this.deps = deps;
  }

  private final ModifierStore store;
  private final ModifierConfigMenus.ConfigTexts texts;
  private final ModifierConfigMenus.ConfigDeps deps;

  /**
   * Open the define dialog at one settings level. Submitting defines a BOOLEAN
   * setting (default OFF) when the Folder toggle is off, or a folder when it is on.
   *
   * @param player the player
   * @param id the modifier id
   * @param path the level path ("" for top level)
   * @param rebuild rebuilds the settings level the dialog belongs to
   */
  void defineDialog(Player player, String id, String path, Supplier<Menu> rebuild)
  {
    if (denied(player))
    {
      return;
    }
    // A null or blank path is the top level; only the title shows "settings", the define itself
    // still uses the raw path.
    String level = path == null || path.isBlank() ? "settings" : path;
    String title = this.texts.modifiersGui().getSettingsDefineTitle().replace("{path}", level);
    this.deps.dialogs()
        .promptDefine(player, title,
            this.texts.modifiersGui().getSettingsDefineNameLabel(),
            this.texts.modifiersGui().getSettingsDefineDescLabel(),
            this.texts.modifiersGui().getSettingsDefineIconLabel(),
            this.texts.modifiersGui().getSettingsDefineFolderLabel(),
            List.of(this.texts.modifiersGui().getSettingsDefineBody()),
            submission -> submitDefine(player, id, path, submission, rebuild),
            () -> this.deps.gui().navigate(player, rebuild.get()));
  }

  /**
   * Submit of the define dialog. The entered name is appended to the level path
   * with a dot. Creates a BOOLEAN setting defaulting OFF, or a folder when the
   * Folder toggle is on.
   *
   * @param player the player
   * @param id the modifier id
   * @param path the level path ("" for top level)
   * @param submission the dialog submission
   * @param rebuild rebuilds the settings level the dialog came from
   */
  private void submitDefine(Player player, String id, String path,
      SettingDialog.DefineSubmission submission, Supplier<Menu> rebuild)
  {
    // Null submission or fields collapse to empty strings so the path and meta code never sees
    // null; a blank name falls through to INVALID in defineNewEntry.
    String key = submission == null || submission.name() == null ? ""
        : submission.name().trim();
    // Top level uses the bare name; nested levels join with a dot, e.g. path "spawn" and name
    // "radius" give "spawn.radius".
    String child = path == null || path.isBlank() ? key : path + "." + key;
    String desc = submission == null || submission.description() == null ? ""
        : submission.description().trim();
    String icon = submission == null || submission.icon() == null ? ""
        : submission.icon().trim();
    boolean folder = submission != null && submission.folder();
    DefineOutcome outcome = defineNewEntry(this.store.modifierEntry(id), child, desc,
        icon, folder);
    if (outcome == DefineOutcome.INVALID)
    {
      // The bare name is reported when typed; an empty name reports the full child path instead,
      // so the message is never left blank.
      invalid(player, key.isEmpty() ? child : key);
      this.deps.gui().navigate(player, rebuild.get());
      return;
    }
    // Saving happens for both FOLDER and SETTING; only INVALID skips it.
    this.store.settings().saveModifier(id);
    // Folders get no chat confirmation, only the sound and the rebuilt level.
    if (outcome == DefineOutcome.SETTING)
    {
      this.texts.messages().messageRaw(player,
          this.texts.modifiers().getSettingDefined(),
          Map.of("type", ModifierTypeWords.word(loreTexts(), ModifierSettingType.BOOLEAN),
              "path", child));
    }
    this.texts.sounds().playNeutralSound(player);
    this.deps.gui().navigate(player, rebuild.get());
  }

  /** What {@link #defineNewEntry} created (the confirmation chat depends on it). */
  enum DefineOutcome
  {
    /** A new folder was created. */
    FOLDER,
    /** A new BOOLEAN setting (default OFF) was defined. */
    SETTING,
    /** Invalid name or the path is taken / unusable. */
    INVALID
  }

  /**
   * Define a new entry at the dot-separated {@code child} path: a folder when
   * {@code folder} is set, a BOOLEAN setting (default OFF) otherwise. An entry
   * already at {@code child} is left alone and yields {@link DefineOutcome#INVALID}.
   *
   * @param entry the modifier entry the path addresses
   * @param child the dot-separated path of the new entry
   * @param desc the description, blank for none
   * @param icon the icon id, blank for none
   * @param folder whether the new entry is a folder
   * @return the outcome, {@link DefineOutcome#INVALID} when the path is unusable
   */
  static DefineOutcome defineNewEntry(ModifierEntry entry, String child, String desc,
      String icon, boolean folder)
  {
    if (entry == null || child == null || child.isBlank())
    {
      return DefineOutcome.INVALID;
    }
    // An existing node at the path is refused rather than overwritten, so a define can never
    // clobber an entry or its value.
    if (ModifierSettings.nodeAt(entry, child) != null)
    {
      return DefineOutcome.INVALID;
    }
    ModifierSettingNode node = folder ? ModifierSettings.ensureFolder(entry, child)
        : ModifierSettings.ensureNode(entry, child);
    // The ensure helpers may return an existing or mismatched node; a folder/setting kind that
    // differs from the request is rejected.
    if (node == null || node.isFolder() != folder)
    {
      return DefineOutcome.INVALID;
    }
    // A def must exist before ensureMeta and setValue can attach to it.
    if (node.getDef() == null)
    {
      node.setDef(new ModifierSettingDef());
    }
    ModifierSettingMeta meta = ModifierSettings.ensureMeta(node.getDef());
    // A blank description leaves any meta description untouched instead of clearing it.
    if (desc != null && !desc.isBlank())
    {
      meta.setDesc(desc);
    }
    meta.setIcon(resolveIcon(icon));
    if (folder)
    {
      return DefineOutcome.FOLDER;
    }
    // The spec default and the node value are both set to FALSE so the new setting reads OFF and
    // reset restores OFF.
    ModifierSettingSpec spec = new ModifierSettingSpec();
    spec.setType(ModifierSettingType.BOOLEAN.name());
    spec.setDefaultValue(Boolean.FALSE);
    node.getDef().setValue(spec);
    // Marking the value present keeps the stored FALSE from being treated as unset.
    node.setValuePresent(true);
    node.setValue(Boolean.FALSE);
    return DefineOutcome.SETTING;
  }

  /**
   * Resolve the define dialog's icon text to a stored icon reference: text with a
   * {@code [} that parses to an icon is kept as typed (stripped); any other parsed
   * material is stored as its canonical name; blank, unknown or air text falls
   * back to {@link Material#STONE}.
   *
   * @param raw the raw icon text from the dialog
   * @return the canonical material id or the typed icon text, never blank
   */
  static String resolveIcon(String raw)
  {
    Material material = raw == null ? null : ModifierStore.parseIconMaterial(raw);
    // Unparsable text and AIR both fall back to STONE, so the stored icon is never blank or
    // invisible.
    if (material == null || material == Material.AIR)
    {
      return Material.STONE.name();
    }
    // Bracketed text is kept verbatim (trimmed) so the extra data after the material survives;
    // plain names are normalised to the enum name.
    if (raw != null && raw.indexOf('[') >= 0)
    {
      return raw.strip();
    }
    return material.name();
  }

  /**
   * Permission gate shared by the modifier menus.
   *
   * @param player the clicking player
   * @return true when the click must be ignored
   */
  private boolean denied(Player player)
  {
    // Every entry point checks this before acting; a denied player gets a chat message and nothing
    // else happens.
    if (player.hasPermission("jmanhunt.modifiers"))
    {
      return false;
    }
    this.texts.messages().messageRaw(player, this.texts.command().getNoPermission());
    return true;
  }

  /**
   * @return the manhunt GUI texts, falling back to defaults when not wired
   */
  private ManhuntGuiMessages loreTexts()
  {
    // A missing manhunt GUI text bundle falls back to a fresh default instance so type words never
    // fail on null.
    return this.texts.manhuntGui() == null ? new ManhuntGuiMessages()
        : this.texts.manhuntGui();
  }

  /**
   * Report an invalid define name and play the error sound.
   *
   * @param player the player
   * @param error the invalid name
   */
  private void invalid(Player player, String error)
  {
    this.texts.messages().messageRaw(player,
        this.texts.modifiers().getSettingInvalid(),
        Map.of("error", error));
    this.texts.sounds().playAngrySound(player);
  }
}
