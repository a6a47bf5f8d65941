package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.config.SettingType;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;

/**
 * Localised type words for the config and modifier setting lore.
 */
public final class ModifierTypeWords
{

  private ModifierTypeWords()
  {
  }

  /**
   * Resolve a config setting type word.
   *
   * @param gui the manhunt GUI texts
   * @param type the config setting type
   * @return the localised word
   */
  public static String word(ManhuntGuiMessages gui, SettingType type)
  {
    // The switch has no default, so adding a SettingType constant fails compilation until it gets
    // a word here.
    return switch (type)
    {
      case BOOL -> gui.getTypeBoolean();
      case INT -> gui.getTypeInteger();
      case FLOAT -> gui.getTypeNumber();
      case STRING -> gui.getTypeText();
      case OPTION -> gui.getTypeChoice();
      case MULTI -> gui.getTypeMultiChoice();
      case MATERIAL -> gui.getTypeMaterial();
    };
  }

  /**
   * Resolve a modifier setting type word.
   *
   * @param gui the manhunt GUI texts
   * @param type the modifier setting type
   * @return the localised word
   */
  public static String word(ManhuntGuiMessages gui, ModifierSettingType type)
  {
    // Like the other overload, every ModifierSettingType constant must be listed or this stops
    // compiling; a null type throws.
    return switch (type)
    {
      case BOOLEAN -> gui.getTypeBoolean();
      case INTEGER -> gui.getTypeInteger();
      case DOUBLE -> gui.getTypeNumber();
      case STRING -> gui.getTypeText();
      case ENUM -> gui.getTypeChoice();
      case MATERIAL -> gui.getTypeMaterial();
      case BLOCK -> gui.getTypeBlock();
      case SOLID_BLOCK -> gui.getTypeSolidBlock();
      case COLOR -> gui.getTypeColor();
      case LIST -> gui.getTypeList();
      case EFFECTS -> gui.getTypeEffects();
      case ITEMS -> gui.getTypeItems();
      case WEIGHTED_ITEM -> gui.getTypeWeightedItem();
      case MESSAGE -> gui.getTypeMessage();
      case SOUND -> gui.getTypeSound();
    };
  }
}
