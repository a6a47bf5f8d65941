/*
 * Binds one cosmetics category's config section to a mutable list of enabled subcategory ids, with
 * Lombok-generated accessors.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Category switches: the enabled subcategory ids.
 */
@Getter
@Setter
public class CategorySection extends OkaeriConfig {

	/**
	 * Starts as an empty mutable list, the value held until a load fills it.
	 */
	@CustomKey("enabled-sub")
	@Comment("Enabled subcategories of this category.")
	private List<String> enabledSub = new ArrayList<>();

}
