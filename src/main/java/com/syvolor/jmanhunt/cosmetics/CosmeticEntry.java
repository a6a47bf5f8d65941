/*
 * Binds one cosmetic's config entry through Okaeri: an on/off switch, an optional effect kind,
 * nested menu metadata and string params, each under its own key.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One cosmetic: the cherry-pick switch, optional multi-kind selector, menu meta,
 * and kind-specific params.
 */
@Getter
@Setter
public class CosmeticEntry extends OkaeriConfig {

	/**
	 * Defaults to true, so an entry counts as enabled unless set false.
	 */
	@CustomKey("enabled")
	@Comment("Cherry-pick switch: false hides this cosmetic everywhere.")
	private boolean enabled = true;

	/**
	 * Has no initializer, so it stays null until a load supplies a value.
	 */
	@CustomKey("kind")
	@Comment({
			"Effect kind, only for multi-kind subs; blank infers",
			"the sub's single kind. Absent stays absent on save."
	})
	private String kind;

	@CustomKey("meta")
	@Comment("Menu icon and rarity.")
	private CosmeticMeta meta = new CosmeticMeta();

	/**
	 * The LinkedHashMap keeps params in insertion order.
	 */
	@CustomKey("params")
	@Comment("Kind-specific string params, parsed by the cosmetic loader.")
	private Map<String, String> params = new LinkedHashMap<>();

}
