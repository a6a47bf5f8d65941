/*
 * Checks the argument count and quoting of a family of player, role and g-prefixed tags, and
 * builds the error text when a count is wrong. opError turns the argument text into parts, asks
 * arityOk whether the count fits the name, and on failure joins arityText and example into one
 * message. If the count fits, each part gets a quote check. arityOk, arityText and example each
 * switch on the same tag names, so a tag added to one switch needs matching cases in the others.
 * In most pairs the g-prefixed form takes one argument fewer than its p and r forms.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/** Arity and quote checks for the simple player, role and g-prefixed op tags. */
public final class TagPlayers {

  private TagPlayers() {}

  /** Empty when fine; else reason. Not for any other name. */
  public static Optional<String> opError(String name, String args) {
    // Null or blank text becomes zero parts. Because of this, tags such as gismoving or guuid pass
    // only when written with no arguments at all.
    List<String> parts = (args == null || args.isBlank())
        ? List.of()
        : TagLists.splitTopLevel(args);
    // Count is checked before quoting. For example, opError("gstate", null) has zero parts and
    // returns "Tag <gstate> needs 1 arg like <gstate:state>." without looking at any part.
    if (!arityOk(name, parts.size())) {
      return Optional.of("Tag <" + name + "> needs " + arityText(name)
          + " like " + example(name) + ".");
    }
    // The first non-blank part that TagHeads.parsePickItem cannot read ends the check. Blank parts
    // are not reported here.
    for (String part : parts) {
      if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
        return Optional.of("Tag <" + name + "> mixes quotes.");
      }
    }
    return Optional.empty();
  }

  /**
   * Ranges are inclusive. For example, "pdamage" with 3 parts passes (2..4), while "gdamage" with
   * 4 parts fails (1..3). Each case must agree with the wording in arityText, or the message will
   * state a range that the check does not use.
   */
  public static boolean arityOk(String name, int count) {
    return switch (name) {
      case "pstate", "rstate" -> count == 2;
      case "gstate" -> count == 1;
      case "pstandingon", "rstandingon" -> count == 1;
      case "gstandingon" -> count == 0;
      case "pblock", "rblock" -> count == 1 || count == 2;
      case "gblock" -> count == 0 || count == 1;
      case "pismoving", "rismoving" -> count == 1;
      case "gismoving" -> count == 0;
      case "pisusinghanditem", "risusinghanditem" -> count == 1 || count == 2;
      case "gisusinghanditem" -> count == 0 || count == 1;
      case "premoveitem", "rremoveitem" -> count == 2 || count == 3;
      case "gremoveitem" -> count == 1 || count == 2;
      case "pdamage", "rdamage" -> count >= 2 && count <= 4;
      case "gdamage" -> count >= 1 && count <= 3;
      case "puuid", "ruuid" -> count == 1;
      case "guuid" -> count == 0;
      case "clearslot", "rclearslot" -> count == 2;
      case "gclearslot" -> count == 1;
      case "pfx.set", "rfx.set" -> count >= 2 && count <= 4;
      case "gfx.set" -> count >= 1 && count <= 3;
      case "pfx.get", "rfx.get" -> count == 2;
      case "gfx.get" -> count == 1;
      case "pfx.clear", "rfx.clear" -> count == 1 || count == 2;
      case "gfx.clear" -> count == 0 || count == 1;
      case "pfx.duration", "rfx.duration" -> count == 3;
      case "gfx.duration" -> count == 2;
      case "ptitle", "rtitle" -> count >= 3 && count <= 6;
      case "gtitle" -> count >= 2 && count <= 5;
      case "pactionbar.set", "ractionbar.set" -> count >= 2 && count <= 4;
      case "gactionbar.set" -> count >= 1 && count <= 3;
      case "pactionbar.clear", "ractionbar.clear" -> count == 1;
      case "gactionbar.clear" -> count == 0;
      case "pmaxhp.set", "pmaxhp.modify", "rmaxhp.set", "rmaxhp.modify" -> count == 3;
      case "gmaxhp.set", "gmaxhp.modify" -> count == 2;
      case "pmaxhp.get", "rmaxhp.get" -> count == 2;
      case "gmaxhp.get" -> count == 1;
      case "pmaxhp.clear", "rmaxhp.clear" -> count == 1 || count == 2;
      case "gmaxhp.clear" -> count == 0 || count == 1;
      case "pslot", "rslot" -> count == 2 || count == 3;
      case "gslot" -> count == 1 || count == 2;
      // Any name without its own case, including unknown names, accepts 2 or 3 parts.
      default -> count == 2 || count == 3;
    };
  }

  /**
   * Returns only the count phrase that goes into the opError message, not a whole sentence.
   */
  public static String arityText(String name) {
    return switch (name) {
      case "pstate", "rstate" -> "2 args";
      case "gstate" -> "1 arg";
      case "pstandingon", "rstandingon" -> "1 arg";
      case "gstandingon" -> "no args";
      case "pblock", "rblock" -> "1 or 2 args";
      case "gblock" -> "0 or 1 args";
      case "pismoving", "rismoving" -> "1 arg";
      case "gismoving" -> "no args";
      case "pisusinghanditem", "risusinghanditem" -> "1 or 2 args";
      case "gisusinghanditem" -> "0 or 1 args";
      case "premoveitem", "rremoveitem" -> "2 or 3 args";
      case "gremoveitem" -> "1 or 2 args";
      case "pdamage", "rdamage" -> "2 to 4 args";
      case "gdamage" -> "1 to 3 args";
      case "puuid", "ruuid" -> "1 arg";
      case "guuid" -> "no args";
      case "clearslot", "rclearslot" -> "2 args";
      case "gclearslot" -> "1 arg";
      case "pfx.set", "rfx.set" -> "2 to 4 args";
      case "gfx.set" -> "1 to 3 args";
      case "pfx.get", "rfx.get" -> "2 args";
      case "gfx.get" -> "1 arg";
      case "pfx.clear", "rfx.clear" -> "1 or 2 args";
      case "gfx.clear" -> "0 or 1 args";
      case "pfx.duration", "rfx.duration" -> "3 args";
      case "gfx.duration" -> "2 args";
      case "ptitle", "rtitle" -> "3 to 6 args";
      case "gtitle" -> "2 to 5 args";
      case "pactionbar.set", "ractionbar.set" -> "2 to 4 args";
      case "gactionbar.set" -> "1 to 3 args";
      case "pactionbar.clear", "ractionbar.clear" -> "1 arg";
      case "gactionbar.clear" -> "no args";
      case "pmaxhp.set", "pmaxhp.modify", "rmaxhp.set", "rmaxhp.modify" -> "3 args";
      case "gmaxhp.set", "gmaxhp.modify" -> "2 args";
      case "pmaxhp.get", "rmaxhp.get" -> "2 args";
      case "gmaxhp.get" -> "1 arg";
      case "pmaxhp.clear", "rmaxhp.clear" -> "1 or 2 args";
      case "gmaxhp.clear" -> "0 or 1 args";
      // There is no case for pslot or rslot. They get the default "2 or 3 args", which matches
      // their range in arityOk.
      case "gslot" -> "1 or 2 args";
      default -> "2 or 3 args";
    };
  }

  /**
   * Returns a sample tag for the message. The first switch covers the simpler tags and passes
   * every other name on to exampleLedger.
   */
  public static String example(String name) {
    return switch (name) {
      case "pstate" -> "<pstate:player,state>";
      case "rstate" -> "<rstate:role,state>";
      case "gstate" -> "<gstate:state>";
      case "pstandingon" -> "<pstandingon:player>";
      case "rstandingon" -> "<rstandingon:role>";
      case "gstandingon" -> "<gstandingon>";
      case "pblock" -> "<pblock:player,type>";
      case "rblock" -> "<rblock:role,type>";
      case "gblock" -> "<gblock:type>";
      case "pismoving" -> "<pismoving:player>";
      case "rismoving" -> "<rismoving:role>";
      case "gismoving" -> "<gismoving>";
      case "pisusinghanditem" -> "<pisusinghanditem:player,item>";
      case "risusinghanditem" -> "<risusinghanditem:role,item>";
      case "gisusinghanditem" -> "<gisusinghanditem:item>";
      case "premoveitem" -> "<premoveitem:player,item,count>";
      case "rremoveitem" -> "<rremoveitem:role,item,count>";
      case "gremoveitem" -> "<gremoveitem:item,count>";
      case "pdamage" -> "<pdamage:player,amount>";
      case "rdamage" -> "<rdamage:role,amount>";
      case "gdamage" -> "<gdamage:amount>";
      case "puuid" -> "<puuid:player>";
      case "ruuid" -> "<ruuid:role>";
      case "guuid" -> "<guuid>";
      case "clearslot" -> "<clearslot:player,slot>";
      case "rclearslot" -> "<rclearslot:role,slot>";
      case "gclearslot" -> "<gclearslot:slot>";
      default -> exampleLedger(name);
    };
  }

  /**
   * Handles the effect, title, action bar, max-health and slot tags. Some samples use literal
   * values such as Steve or Go! instead of placeholder words.
   */
  private static String exampleLedger(String name) {
    return switch (name) {
      case "pfx.set" -> "<pfx.set:player,id,effects>";
      case "rfx.set" -> "<rfx.set:role,id,effects>";
      case "gfx.set" -> "<gfx.set:id,effects>";
      case "pfx.get" -> "<pfx.get:player,id>";
      case "rfx.get" -> "<rfx.get:role,id>";
      case "gfx.get" -> "<gfx.get:id>";
      case "pfx.clear" -> "<pfx.clear:player,id>";
      case "rfx.clear" -> "<rfx.clear:role,id>";
      case "gfx.clear" -> "<gfx.clear:id>";
      case "pfx.duration" -> "<pfx.duration:player,id,effect>";
      case "rfx.duration" -> "<rfx.duration:role,id,effect>";
      case "gfx.duration" -> "<gfx.duration:id,effect>";
      case "ptitle" -> "<ptitle:player,title,subtitle>";
      case "rtitle" -> "<rtitle:role,title,subtitle>";
      case "gtitle" -> "<gtitle:title,subtitle>";
      case "pactionbar.set" -> "<pactionbar.set:Steve,Go!>";
      case "ractionbar.set" -> "<ractionbar.set:hunter,Go!>";
      case "gactionbar.set" -> "<gactionbar.set:Go!>";
      case "pactionbar.clear" -> "<pactionbar.clear:Steve>";
      case "ractionbar.clear" -> "<ractionbar.clear:hunter>";
      case "gactionbar.clear" -> "<gactionbar.clear>";
      case "pmaxhp.set" -> "<pmaxhp.set:player,id,amount>";
      case "rmaxhp.set" -> "<rmaxhp.set:role,id,amount>";
      case "gmaxhp.set" -> "<gmaxhp.set:id,amount>";
      case "pmaxhp.modify" -> "<pmaxhp.modify:player,id,amount>";
      case "rmaxhp.modify" -> "<rmaxhp.modify:role,id,amount>";
      case "gmaxhp.modify" -> "<gmaxhp.modify:id,amount>";
      case "pmaxhp.get" -> "<pmaxhp.get:player,id>";
      case "rmaxhp.get" -> "<rmaxhp.get:role,id>";
      case "gmaxhp.get" -> "<gmaxhp.get:id>";
      case "pmaxhp.clear" -> "<pmaxhp.clear:player,id>";
      case "rmaxhp.clear" -> "<rmaxhp.clear:role,id>";
      case "gmaxhp.clear" -> "<gmaxhp.clear:id>";
      case "rslot" -> "<rslot:role,slot>";
      case "gslot" -> "<gslot:slot>";
      // Every name not matched in either switch, pslot included, falls through to the pslot
      // sample.
      default -> "<pslot:player,slot>";
    };
  }
}
